/*
 * Reports and stores the linesize setting, held as an Integer in script.runner.setlinesize. The
 * display uses the localized LINESIZE message. getStoreCommand turns the same value into a
 * "linesize" command through StoreRegistry.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;
import java.text.MessageFormat;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.IStoreCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.Messages;
import oracle.dbtools.raptor.newscriptrunner.commands.Show;
import oracle.dbtools.raptor.newscriptrunner.commands.StoreRegistry;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

@Restricted(level=Restricted.Level.R4)
public class ShowLinesize implements IShowCommand, IStoreCommand {

    private static final String[] SHOWLINESIZE =
            {"lin", "line", "lines", "linesi", "linesiz", "linesize" };

	@Override
	public String[] getShowAliases() {
		return SHOWLINESIZE;
	}

	@Override
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		return doShowLinesize(conn, ctx, cmd);
	}

	@Override
	public boolean needsDatabase() {
		return false;
	}

	@Override
	public boolean inShowAll() {
		return true;
	}

    private boolean doShowLinesize(Connection conn,
                                   ScriptRunnerContext ctx,
                                   ISQLCommand cmd) {
        // The cast requires the property to hold an Integer; any other type fails with a
        // ClassCastException.
        Integer val = (Integer) ctx.getProperty("script.runner.setlinesize");
        // Passing the value as a string keeps MessageFormat from applying number grouping, so 1000
        // prints as 1000, not 1,000.
        String str = MessageFormat.format(Messages.getString("LINESIZE"), val.toString()) + Show.m_lineSeparator;
        ctx.write(str);
        return true;
    }

    @Override
    public String getStoreCommand(ScriptRunnerContext state) {
        // String.valueOf takes the Integer without a cast and gives its decimal text, for example
        // "80".
        return StoreRegistry.getCommand("linesize", String.valueOf(state.getProperty("script.runner.setlinesize")));
    }
}
