/*
 * Reports the column separator stored in script.runner.setcolsep, both as SHOW COLSEP text and as
 * a store line.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;
import java.text.MessageFormat;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.IStoreCommand;
import oracle.dbtools.raptor.newscriptrunner.commands.Show;
import oracle.dbtools.raptor.newscriptrunner.commands.StoreRegistry;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

/** SHOW COLSEP*/
@Restricted(level = Restricted.Level.R4)
public class ShowColsep implements IShowCommand,IStoreCommand {
	private static final String[] SHOWCOLSEP = new String[] { "colsep" };

	@Override
	public String[] getShowAliases() {
		return SHOWCOLSEP;
	}

	@Override
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		return doShowColsep(conn, ctx, cmd);
	}

	@Override
	public boolean needsDatabase() {
		return false;
	}
	
	@Override
	public boolean inShowAll() {
		return true;
	}

	private boolean doShowColsep(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		String colsp = (String) ctx.getProperty("script.runner.setcolsep");
		// The raw value goes into the COLSEP message; an unset property is formatted as "null".
		String message = MessageFormat.format(oracle.dbtools.raptor.newscriptrunner.commands.Messages.getString("COLSEP"), colsp) + Show.m_lineSeparator;
		ctx.write(message);
		return true;
	}
	
	/**
	 * @param ctx ScriptRunnerContext.
	 * @return colsep store command
	 */
	@Override
	public String getStoreCommand(ScriptRunnerContext ctx) {
		String colsp = (String) ctx.getProperty("script.runner.setcolsep");
		// Double quotes keep leading and trailing spaces in the stored line. Example: a separator
		// " | " is stored as colsep " | ", and a missing value becomes "null" through
		// String.valueOf.
		return StoreRegistry.getCommand("colsep", MessageFormat.format("\"{0}\"", String.valueOf(colsp)));
	}
}
