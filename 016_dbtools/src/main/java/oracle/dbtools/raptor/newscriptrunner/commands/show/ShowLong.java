/*
 * Reports and stores the long setting, kept as an Integer in script.runner.setlong. For display it
 * is formatted with the localized LONG message. For storing, StoreRegistry turns it into a "long"
 * command.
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
public class ShowLong implements IShowCommand, IStoreCommand {

    private static final String[] SHOWLONG =
            { "long" };
	@Override
	public String[] getShowAliases() {
		return SHOWLONG;
	}

	@Override
	public boolean handleShow(Connection conn,  
			ScriptRunnerContext ctx,   ISQLCommand cmd) {
		return doShowLong( conn,
				 ctx,   cmd);
	}

	@Override
	public boolean needsDatabase() {
		return false;
	}


	@Override
	public boolean inShowAll() {
		return true;
	}

    private boolean doShowLong( Connection conn, 
			 ScriptRunnerContext ctx,
            ISQLCommand cmd ) {
		// The cast requires the property to hold an Integer; any other type fails with a
		// ClassCastException.
		Integer val = (Integer) ctx.getProperty("script.runner.setlong");
	    // The string form keeps MessageFormat from grouping digits, so 80000 prints as 80000.
	    String str = MessageFormat.format(Messages.getString("LONG"), val.toString()) + Show.m_lineSeparator;
	    ctx.write(str);
        return true;
    }

    @Override
    public String getStoreCommand(ScriptRunnerContext state) {
    	// String.valueOf turns the stored Integer into its decimal text for the command.
    	return StoreRegistry.getCommand("long", String.valueOf(state.getProperty("script.runner.setlong")));
    }

}
