/*
 * Answers SHOW COMMANDLINE with "commandline true" or "commandline false", depending on whether
 * the context reports command-line mode; the command is left out of SHOW ALL.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

/** SHOW COMMANDLINE*/
@Restricted(level=Restricted.Level.R4)
public class ShowCommandLine implements IShowCommand {
	private static final String[] SHOWCOMMANDLINE = new String[] {"commandline"};

	@Override
	public String[] getShowAliases() {
		return SHOWCOMMANDLINE;
	}

	@Override
	public boolean handleShow(Connection conn,ScriptRunnerContext ctx,ISQLCommand cmd) {
		return doShowSQLCli(conn,ctx,cmd);
	}

	@Override
	public boolean needsDatabase() {
		return false;
	}
	
	@Override
	public boolean inShowAll() {
		return false;
	}
	
	private boolean doShowSQLCli(Connection conn,ScriptRunnerContext ctx,ISQLCommand cmd) {
		// Any exception from the context is written as its message, and the command still counts
		// as handled.
		try {
			if (ctx.isCommandLine())
				ctx.write("commandline true" + "\n");
			else
				ctx.write("commandline false" + "\n");
		}
		catch (Exception e) {
			ctx.write(e.getLocalizedMessage());
		}
		return true;
	}
}
