/*
 * Prints the session's NLS settings for the show nls command. handleShow picks a path from the
 * context's current connection: with no connection, or with an OracleConnection, it calls
 * doShowNls. A connection whose class is the nucleo implementation only gets a not-supported line,
 * and any other connection type makes handleShow return false. doShowNls writes the NLS_LANG
 * context property if it is set. It then runs one query that merges the session NLS parameters,
 * the database and session time zones, the session offset and the database character set, sorted
 * by upper-cased name.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;
import java.util.List;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;
import oracle.jdbc.OracleConnection;

@Restricted(level=Restricted.Level.R4)
public class ShowNls implements IShowCommand,IShowPrefixNameNewline {

	private static final String[] SHOWNLS = { "nls" };

	@Override
	public String[] getShowAliases() {
		return SHOWNLS;
	}

	@Override
	public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		if (ctx.getCurrentConnection() != null) {
			if (ctx.getCurrentConnection() instanceof OracleConnection) {
				return doShowNls(conn,ctx,cmd);
			} else if ((ctx.getCurrentConnection() != null) && (ctx.getCurrentConnection().getClass().getName().equals("oracle.nucleo.jdbc.impl.NucleoConnectionImpl"))) {
				ctx.write("Not supported for nucleo connection\n");
				return true;
			}
		} else { 
			return doShowNls(conn,ctx,cmd);
		}
		return false;
	}

	@Override
	public boolean needsDatabase() {
		return true;
	}

	@Override
	public boolean inShowAll() {
		return false;
	}

	//show nls
	private boolean doShowNls(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd){
		try {
			boolean first = true;
			// The liveness check uses the conn argument, not the context connection tested in
			// handleShow.
			if (DBUtil.isOracleConnectionAlive(conn)){

				Object lang = ctx.getProperty("NLS_LANG");
				if (lang != null) {
					ctx.write("NLS_LANG "+lang+"\n");
				}

				// The third column, namesort, exists only for the order by; each printed line uses
				// just columns 0 and 1.
				String sqlstmt = "select name, value, upper(name) namesort "+
						"from (select parameter name,value from nls_session_parameters "+
						"union all "+
						"SELECT 'DB_TIMEZONE' name, DBTIMEZONE  value FROM DUAL "+
						"union all "+
						"SELECT 'SESSION_TIMEZONE' name, "+
						"SESSIONTIMEZONE value FROM DUAL "+
						"union all "+
						"SELECT 'SESSION_TIMEZONE_OFFSET' name, "+
						"TZ_OFFSET(SESSIONTIMEZONE) value from DUAL "+
						"union all "+
						"SELECT parameter name, value "+
						"FROM nls_database_parameters "+
						"WHERE parameter='NLS_CHARACTERSET') viewname "+
						"order by namesort";


				List<List<?>> l = DBUtil.getInstance(conn).executeReturnListofList(sqlstmt, null);
				for (List<?>row : l) {
					// The first list entry is never printed; every later row becomes one "NAME
					// value" line, such as NLS_DATE_FORMAT DD-MON-RR.
					if ((first==false)) {
						StringBuffer cmdLineBuf  = new StringBuffer();
						cmdLineBuf .append(row.get(0).toString());
						cmdLineBuf.append(" ");
						cmdLineBuf.append(row.get(1).toString());
						cmdLineBuf.append("\n");

						ctx.write(cmdLineBuf.toString());
					}
					first = false;
				}

			} else {
				ctx.write("No Live Oracle Connection.\n");
			}
		} catch (Exception e) {
			// Any failure in the check or the query is written as its message, and the method
			// still returns true.
			ctx.write(e.getLocalizedMessage());			
		}
		return true;
	}

}
