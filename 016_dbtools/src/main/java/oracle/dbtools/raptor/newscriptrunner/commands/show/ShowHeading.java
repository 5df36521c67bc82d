/*
 * Reports and stores the heading setting kept as the string property script.runner.setheading.
 * doShowHeading writes the localized HEADING message only when the property reads on or off in any
 * letter case, and otherwise writes nothing. getStoreCommand passes the raw property value to
 * StoreRegistry without that check.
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
public class ShowHeading implements IShowCommand, IStoreCommand {

    private static final String[] SHOWHEADING =
            {"hea", "head", "headi", "headin", "heading" };

	@Override
	public String[] getShowAliases() {
		return SHOWHEADING;
	}

	@Override
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		return doShowHeading(conn, ctx, cmd);
	}

	@Override
	public boolean needsDatabase() {
		return false;
	}


	@Override
	public boolean inShowAll() {
		return true;
	}

    private boolean doShowHeading( Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		String onoroff = (String) ctx.getProperty("script.runner.setheading");
    	// The (?i:...) group makes the match case-insensitive, and matches() must cover the whole
    	// string, so "On" passes but "online" does not.
    	if(onoroff.matches("(?i:on|off)")){
    		String str = MessageFormat.format(Messages.getString("HEADING"), onoroff) + Show.m_lineSeparator;
    		ctx.write(str);
    	}
        return true;
    }

    @Override
    public String getStoreCommand(ScriptRunnerContext state) {
    	return StoreRegistry.getCommand("heading", (String) state.getProperty("script.runner.setheading"));
    }

}
