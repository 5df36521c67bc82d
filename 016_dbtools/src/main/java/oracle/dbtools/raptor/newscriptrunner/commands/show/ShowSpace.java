/*
 * Reports, for show space, the column separator stored in the context property
 * script.runner.setcolsep. The separator is filled into the localized SPACE message and the line
 * is ended with Show.m_lineSeparator. No database is needed.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;
import java.text.MessageFormat;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.Messages;
import oracle.dbtools.raptor.newscriptrunner.commands.Show;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

@Restricted(level=Restricted.Level.NONE)
public class ShowSpace implements IShowCommand {

	private static final String[] SHOWSPACE = { "space" };

	
	@Override
	public String[] getShowAliases() {
		return SHOWSPACE;
	}

	@Override
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		return doShowSpace(conn,ctx,cmd);
	}

	@Override
	public boolean needsDatabase() {
		return false;
	}

	@Override
	public boolean inShowAll() {
		return true;
	}
	
	private boolean doShowSpace(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd){
		// The separator is inserted as is and unquoted, so a single space appears as a blank
		// inside the message.
		String colsp = (String) ctx.getProperty("script.runner.setcolsep");
		String str = MessageFormat.format(Messages.getString("SPACE"), colsp) + Show.m_lineSeparator; 
		ctx.write(str);
		return true;
	}
	
}
