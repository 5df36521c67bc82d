/*
 * Reports and stores the script runner's escape setting. The context holds that setting as an
 * on/off flag plus an escape character. handleShow forwards to doShowEscape, which writes either
 * the character with its hexadecimal code or "escape OFF". getStoreCommand turns the same two
 * context values into a replayable command through StoreRegistry, and no step touches the
 * connection.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;
import java.text.MessageFormat;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.IStoreCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.StoreRegistry;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

/**
 * Show ShowEscape command.
 *
 */
@Restricted(level=Restricted.Level.NONE)
public class ShowEscape implements IShowCommand, IStoreCommand {

    /**
     * Every prefix from "esc" up to the full word is listed, so abbreviated forms of the command
     * match. getShowAliases hands out this same array instance on each call.
     */
    private static final String[] SHOWESCAPE =
            { "esc", "esca", "escap", "escape" };
	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand#getShowAliases()
	 */
	@Override
	public String[] getShowAliases() {
		return SHOWESCAPE;
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand#handleShow(java.sql.Connection, oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext, oracle.dbtools.raptor.newscriptrunner.ISQLCommand)
	 */
	@Override
	public boolean handleShow(Connection conn,  
			ScriptRunnerContext ctx,   ISQLCommand cmd) {
		return doShowEscape( conn,
				 ctx,   cmd);
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.newscriptrunner.commands.show.IShowCommand#needsDatabase()
	 */
	@Override
	public boolean needsDatabase() {
		return false;
	}


	@Override
	public boolean inShowAll() {
		return true;
	}

    private boolean doShowEscape( Connection conn, 
			 ScriptRunnerContext ctx,
             ISQLCommand cmd ) {
        if (ctx.getEscape()) {
            // escape "!" (hex 21)
        	String message = "escape \"{0}\" (hex {1})";
        	// The hex part is the character's code point, so a backslash (code 92) prints as:
        	// escape "\" (hex 5c).
        	ctx.write(MessageFormat.format(message,
        			ctx.getEscapeChar(),
        			String.format("%x", (int) ctx.getEscapeChar()))+"\n");
            }  else {
            ctx.write("escape OFF\n");
            }
    return true;
    }

    @Override
    public String getStoreCommand(ScriptRunnerContext state) {
    	if (state.getEscape()){
    		// The stored command carries the character itself rather than ON, so replaying it
    		// restores the exact escape character.
    		return StoreRegistry.getCommand("escape", String.valueOf(state.getEscapeChar()));
    	} else {
        	return StoreRegistry.getCommand("escape", "OFF");
    	}
    }

}
