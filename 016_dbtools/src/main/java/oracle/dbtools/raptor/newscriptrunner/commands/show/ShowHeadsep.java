/*
 * Reports and stores the heading-separator setting from two string properties:
 * script.runner.setheadsep for on/off and script.runner.setheadsepchar for the character. When on,
 * the display shows the character and its bytes in hex. When off, it shows a fixed localized
 * message, and any other value prints nothing. getStoreCommand records only ON or OFF, never the
 * character.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.math.BigInteger;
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
public class ShowHeadsep implements IShowCommand, IStoreCommand {
    private static final String[] SHOWHEADSEP = { "heads", "headse", "headsep" };

	@Override
	public String[] getShowAliases() {
		return SHOWHEADSEP;
	}

	@Override
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		return doShowHeadsep(conn, ctx, cmd);
	}

	@Override
	public boolean needsDatabase() {
		return false;
	}


	@Override
	public boolean inShowAll() {
		return true;
	}

	private boolean doShowHeadsep( Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd ) {
		String onoroff = (String) ctx.getProperty("script.runner.setheadsep");
		// The pattern is case-insensitive and must match the whole value, so only on or off in any
		// case reach the output.
		if(onoroff.matches("(?i:on|off)")){
		    String str = "";
            // show setting of headsep
            if(onoroff.equalsIgnoreCase("ON")){
                 String hschar = (String) ctx.getProperty("script.runner.setheadsepchar");
                 // The hex comes from the string's bytes in the platform default charset, read as
                 // one big-endian number. So "|" (byte 0x7c) gives "7c", and a multi-byte
                 // character gives all its bytes run together.
                 str = MessageFormat.format(Messages.getString("HEADSEP_ON"), hschar, String.format( "%x",  new BigInteger(hschar.getBytes()) ));
                 str += Show.m_lineSeparator;
            } else {
                 str = Messages.getString("HEADSEP_OFF") + Show.m_lineSeparator;
            }
		    
    		 ctx.write(str);
		}
		return true;
	}

	@Override
	public String getStoreCommand(ScriptRunnerContext state) {
	    String str = "";
	    String onoroff = (String) state.getProperty("script.runner.setheadsep");
	    if(onoroff.matches("(?i:on|off)")){
	        if(onoroff.equalsIgnoreCase("ON")){
                return StoreRegistry.getCommand("headsep", "ON");
	        }else {
	            return StoreRegistry.getCommand("headsep", "OFF");
	        }
	    } else {
	        // A value that is neither on nor off is stored as ON.
	        return StoreRegistry.getCommand("headsep", "ON");
	    }
 	}
}
