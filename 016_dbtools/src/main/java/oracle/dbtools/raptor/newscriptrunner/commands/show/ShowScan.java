/*
 * Writes the context's scan flag for show scan as "scan ON" or "scan OFF", chosen by
 * ctx.getScanOn(). It needs no database and is included in show all.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;
import java.text.MessageFormat;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

@Restricted(level=Restricted.Level.NONE)
public class ShowScan implements IShowCommand {

	private static final String SHOWSCAN = "scan";

	@Override
	public String[] getShowAliases() {
		// The single alias is wrapped in a new array on each call.
		return new String[] { SHOWSCAN };
	}
	
	@Override
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		return doShowScan(conn,ctx,cmd);
	}

	@Override
	public boolean needsDatabase() {
		return false;
	}

	@Override
	public boolean inShowAll() {
		return true;
	}

	private boolean doShowScan(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		// The {0} placeholder takes ON or OFF, and this text is fixed rather than localized.
		String message = "scan {0}\n";
	
		if (ctx.getScanOn()) {
			ctx.write(MessageFormat.format(message , "ON"));
		} else {
			ctx.write(MessageFormat.format(message , "OFF"));
		}
		return true;

	}
}
