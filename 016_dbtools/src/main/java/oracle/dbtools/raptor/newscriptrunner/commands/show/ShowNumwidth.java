/*
 * Shows and stores the number width from the context property script.runner.setnumwidth, which is
 * read as an Integer. doShowNumwidth fills its text into the localized NUMWIDTH message and ends
 * the line with Show.m_lineSeparator. getStoreCommand passes String.valueOf of the same property
 * to StoreRegistry under numwidth. No database is needed.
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
public class ShowNumwidth implements IShowCommand, IStoreCommand {

	/**
	 * Includes the short form num as well as every prefix from numw through numwidth.
	 */
	private static final String[] SHOWNUMWIDTH = { "numwidth", "numw" , "numwi", "numwid", "numwidt", "num"};

	@Override
	public String[] getShowAliases() {
		return SHOWNUMWIDTH;
	}

	@Override
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		return doShowNumwidth(conn,ctx,cmd);
	}

	@Override
	public boolean needsDatabase() {
		return false;
	}

	@Override
	public boolean inShowAll() {
		return true;
	}

	private boolean doShowNumwidth(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd){
		// The cast requires the property to be stored as an Integer; a width of 10 fills the
		// message with "10".
		Integer val = (Integer) ctx.getProperty("script.runner.setnumwidth");
		String str = MessageFormat.format(Messages.getString("NUMWIDTH"), val.toString()) + Show.m_lineSeparator;
		ctx.write(str);
		return true;
	}
	
	@Override
	public String getStoreCommand(ScriptRunnerContext ctx) {
		// The stored value is left unquoted, such as 10, unlike the numformat store command.
		return StoreRegistry.getCommand("numwidth",String.valueOf(ctx.getProperty("script.runner.setnumwidth")));
	}
}
