/*
 * Shows and stores the number format held in the context property script.runner.setnumformat.
 * doShowNumformat wraps the value in double quotes, fills it into the localized NUMFORMAT message
 * and ends the line with Show.m_lineSeparator. getStoreCommand quotes the value the same way
 * through MessageFormat and passes it to StoreRegistry under numformat. No database is needed.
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
public class ShowNumformat implements IShowCommand, IStoreCommand {
	
	/**
	 * Every prefix from numf up to the full word is listed, so show numfo and show numformat reach
	 * the same handler.
	 */
	private static final String[] SHOWNUMFORMAT = { "numf", "numfo", "numfor", "numform", "numforma", "numformat"   };

	@Override
	public String[] getShowAliases() {
		return SHOWNUMFORMAT;
	}

	@Override
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		return doShowNumformat(conn,ctx,cmd);
	}

	@Override
	public boolean needsDatabase() {
		return false;
	}

	@Override
	public boolean inShowAll() {
		return true;
	}
	
	private boolean doShowNumformat(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd){
		String val = (String) ctx.getProperty("script.runner.setnumformat");
		// A format such as 999.99 is written as "999.99".
		val = "\"" + val + "\"";
		String str = MessageFormat.format(Messages.getString("NUMFORMAT"), val) + Show.m_lineSeparator;
		ctx.write(str);
		return true;
	}
	
	@Override
	public String getStoreCommand(ScriptRunnerContext ctx) {
		String name = (String) ctx.getProperty("script.runner.setnumformat");
		// The pattern "\"{0}\"" gives the same quoting as the show path.
		return StoreRegistry.getCommand("numformat",MessageFormat.format("\"{0}\"", name));
	}

}
