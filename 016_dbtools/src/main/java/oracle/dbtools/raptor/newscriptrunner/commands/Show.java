/*
 * Routes show commands. handleEvent rewrites the command text with SQLPLUSUtil.removeDashNewline
 * and checks it against a case-insensitive pattern for sho or show followed by whitespace. On a
 * match, it stores the rewritten text back into the command and returns whether ShowRegistry
 * handled it.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.show.ShowRegistry;
import oracle.dbtools.raptor.utils.SQLPLUSUtil;

public class Show extends CommandListener {
	
	public static final String m_lineSeparator = System.getProperty("line.separator");

	@Override
	public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
	}

	@Override
	public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
	}

	@Override
	public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		boolean match = false;
		String removeDash = null;
		try {
			removeDash = SQLPLUSUtil.removeDashNewline(cmd, cmd.getSql());
			// The text is trimmed first, so a bare show with no argument fails the match and is
			// not handled here.
			match = removeDash.trim().matches("^(?i)show?\\s+.*$");
		} catch (Exception e) {
		    // A failed rewrite reports its message and leaves match false, so the method returns
		    // false.
		    ctx.write(e.getLocalizedMessage() + "\n");
		}
		boolean regHandled = false;
		if (match) {
			cmd.setSql(removeDash);
			regHandled = ShowRegistry.processShowCommand(conn, ctx, cmd);
		}
		return regHandled;
	}
}
