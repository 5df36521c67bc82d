/*
 * Reports whether autoprint is on, using the script.runner.context.autoprint Boolean and one text
 * builder shared by SHOW AUTOPRINT and the store line.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.IStoreCommand;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

/** SHOW AUTOPRINT*/
@Restricted(level=Restricted.Level.R4)
public class ShowAutoprint implements IShowCommand, IStoreCommand {
	private static final String[] SHOWAUTOPRINT = new String[] { "autop", "autopr", "autopri", "autoprin", "autoprint" };

	@Override
	public String[] getShowAliases() {
		return SHOWAUTOPRINT;
	}

	@Override
	public boolean handleShow(Connection conn,ScriptRunnerContext ctx,ISQLCommand cmd) {
		return doShowAutoprint(conn, ctx, cmd);
	}

	@Override
	public boolean needsDatabase() {
		return false;
	}

	@Override
	public boolean inShowAll() {
		return true;
	}
	/**
	 * Only Boolean.TRUE counts as on, and a missing property reads as OFF. The connection and
	 * command are never read, which is why getStoreCommand can pass null for them.
	 */
	private String getStatement(Connection conn,ScriptRunnerContext ctx,ISQLCommand cmd) {
		Boolean isAutoPrintOn = (Boolean)ctx.getProperty("script.runner.context.autoprint");
		if (isAutoPrintOn!=null && isAutoPrintOn.equals(Boolean.TRUE)) {
			return "autoprint ON"+"\n";
		}
		return "autoprint OFF" + "\n";
	}
	private boolean doShowAutoprint(Connection conn,ScriptRunnerContext ctx, ISQLCommand cmd) {
		ctx.write(getStatement(conn,ctx,cmd));
		return true;
	}

	@Override
	public String getStoreCommand(ScriptRunnerContext ctx) {
		// This yields "set autoprint ON\n" or "set autoprint OFF\n", newline included.
		return "set " + getStatement(null,ctx,null);
	}
}
