/*
 * Shows and stores the page size from the context property script.runner.setpagesize, which is
 * read as an Integer. doShowPagesize fills its text into the localized PAGESIZE message and ends
 * the line with Show.m_lineSeparator. getStoreCommand passes String.valueOf of the same property
 * to StoreRegistry under pagesize. No database is needed.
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
public class ShowPagesize  implements IShowCommand, IStoreCommand {
	
	/**
	 * Accepts the prefixes pages through pagesize; shorter forms such as page are not listed.
	 */
	private static final String[] SHOWPAGESIZE = { "pages", "pagesi", "pagesiz", "pagesize"};

	@Override
	public String[] getShowAliases() {
		return SHOWPAGESIZE;
	}

	@Override
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		return doShowPagesize(conn,ctx,cmd);
	}

	@Override
	public boolean needsDatabase() {
		return false;
	}

	@Override
	public boolean inShowAll() {
		return true;
	}

	private boolean doShowPagesize(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd){
		// The cast requires an Integer property; a page size of 24 fills the message with "24".
		Integer val = (Integer) ctx.getProperty("script.runner.setpagesize");
		String str = MessageFormat.format(Messages.getString("PAGESIZE"), val.toString()) + Show.m_lineSeparator;
		ctx.write(str);
		return true;
	}

	@Override
	public String getStoreCommand(ScriptRunnerContext ctx) {
		// The stored value is unquoted, such as 24.
		return StoreRegistry.getCommand("pagesize" ,String.valueOf(ctx.getProperty("script.runner.setpagesize")));
	}
}
