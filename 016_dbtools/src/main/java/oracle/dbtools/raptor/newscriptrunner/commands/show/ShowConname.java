/*
 * Answers show con_name and show con_id by evaluating SYS_CONTEXT('USERENV', ...) on the server.
 * handleShow filters the connection type and picks name or id. doConNameOrId checks through
 * fetchDbVersionImpl that the server is at least 12.1. noDualUsed then evaluates the expression
 * inside an anonymous PL/SQL block and returns it through an out bind. Both helpers hold the
 * LockManager lock on the connection while they make their database calls.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Types;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptUtils;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;
import oracle.dbtools.util.Logger;
import oracle.jdbc.OracleConnection;

/*
 *   show conname
 */
@Restricted(level = Restricted.Level.R4)
public class ShowConname implements IShowCommand {

    private final static String SHOWCONNAME = "con_name";
    /**
     * Both names map to this command, and handleShow tells them apart from the command text.
     */
    private static final String[] BOTH = new String[]{SHOWCONNAME, "con_id"};

    /**
     * preAmble, the expression and postAmble join into one block whose only bind, :CHECKFORONE, is
     * out parameter 1. An error while evaluating the expression is caught inside the block and
     * turns the result into NULL.
     */
    private final static String preAmble = new StringBuffer("DECLARE \n")
            .append("CHECKONE VARCHAR2(1000):=NULL; \n")
            .append("BEGIN \n")
            .append(" BEGIN \n")
            .append("   CHECKONE:=")
            .toString();

    private final static String postAmble = new StringBuffer(";\n EXCEPTION \n")
            .append(" WHEN OTHERS THEN \n")
            .append("  CHECKONE :=NULL; \n")
            .append(" END; \n")
            .append(" :CHECKFORONE:=CHECKONE; \n")
            .append("END;")
            .toString();

    @Override
    public String[] getShowAliases() {
        return BOTH;
    }

    @Override
    public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // A current connection that is not an OracleConnection is handled only when it is the
        // nucleo implementation, which gets a not-supported message. Any other connection type
        // returns false, so this command does not handle it.
        if (ctx.getCurrentConnection() != null && !(ctx.getCurrentConnection() instanceof OracleConnection)) {
            if (ctx.getCurrentConnection() != null && ctx.getCurrentConnection().getClass().getName().equals("oracle.nucleo.jdbc.impl.NucleoConnectionImpl")) {
                ctx.write("Not supported for nucleo connection\n");
                return true;
            }
            return false;
        }
        // After eatOneWord, text starting with CON_NAME selects the name, and anything else, such
        // as con_id, selects the id.
        if (ScriptUtils.eatOneWord(cmd.getSql()).trim().toUpperCase().startsWith(SHOWCONNAME.toUpperCase()))
            return doConNameOrId(conn, ctx, cmd, false);
        else
            return doConNameOrId(conn, ctx, cmd, true);
    }

    @Override
    public boolean needsDatabase() {
        return true;
    }

    @Override
    public boolean inShowAll() {
        return false;
    }

    /*
     * con_name|con_id
     * Both are only possible if Server is 12.1 or higher.
     */
    private boolean doConNameOrId(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, boolean amIConId) {
        String header = "CON_NAME ";
        if (amIConId)
            header = "CON_ID ";
        try {
            String querySql = null;
            // Clearing the last error message first keeps an earlier failure from being reported
            // for this command.
            ctx.putProperty("sqldev.last.err.message.forsqlcode", null);
            String errorString = null;
            Connection currConn = ctx.getCurrentConnection();
            DBUtil.getInstance(currConn);
            // fetchDbVersionImpl yields major.minor.0, so a 19.3 server gives 19.3.0, which
            // passes. A failed lookup gives 1.0.0 and takes the too-low branch.
            if (new Version(fetchDbVersionImpl(conn)).compareTo(new Version("12.1")) >= 0) {
                if (!amIConId) {
                    // substr caps the value at 30 characters, matching the 30 dashes printed under
                    // the header.
                    querySql = "substr(SYS_CONTEXT ('USERENV', 'CON_NAME'),1,30)";
                } else {
                    querySql = "substr(SYS_CONTEXT ('USERENV', 'CON_ID'),1,30)";
                }
            } else {
                errorString = oracle.dbtools.raptor.newscriptrunner.commands.Messages.getString("SHOWCONVERSIONTOOLOW");
                ctx.write(errorString);
                ctx.putProperty("sqldev.last.err.message.forsqlcode", "SP2-0614: Server version too low for this feature");
                ctx.errorLog(ctx.getSourceRef(), "SP2-0614: Server version too low for this feature", cmd.getSql());
            }
            // errorString is set only in the too-low branch, so the query runs only after the
            // version check has passed.
            if (errorString == null) {
                String result = noDualUsed(conn, querySql);
                if (result != null) {
                    ctx.write(header + "\n------------------------------\n" + result + "\n");
                } else {
                    ctx.write(header + oracle.dbtools.raptor.newscriptrunner.commands.Messages.getString("SHOWPARAMETERSNORESULTSET"));
                }
            }

        } catch (Exception e) {
            // Any exception is only logged, and the method still returns true, so the command
            // counts as handled.
            Logger.warn(getClass(), e);
        }
        return true;
    }

    /*
     * Evaluates the given expression in an anonymous block and returns it through an out bind,
     * or null on any failure.
     */
    public String noDualUsed(Connection conn, String oneOutBind) {
        String retVal = null;
        CallableStatement stmt = null;
        // Returns null without any database call when the connection is null or not an
        // OracleConnection, or when the lock cannot be taken.
        if (conn != null && conn instanceof OracleConnection) {
            boolean amILocked = LockManager.lock(conn);
            try {
                if (amILocked) {
                    stmt = conn.prepareCall(preAmble + oneOutBind + postAmble);
                    stmt.registerOutParameter(1, Types.VARCHAR);
                    stmt.executeUpdate();
                    retVal = stmt.getString(1);
                    // A SQL NULL result, including one produced by the block's own exception
                    // handler, comes back as null, which the caller reports as no result.
                    if (stmt.wasNull())
                        retVal = null;
                }
            } catch (Exception e) {
                // Ignore: leave as null if we were unable
                retVal = null;
            } finally {
                if (stmt != null)
                    try {
                        stmt.close();
                    } catch (SQLException e) {
                        Logger.ignore(getClass(), e);
                    }
                if (amILocked)
                    LockManager.unlock(conn);
            }
        }
        return retVal;
    }

    protected String fetchDbVersionImpl(Connection conn)
            throws SQLException, ThreadDeath {
        // 1.0.0 is the result when the connection is not an OracleConnection, the lock is not
        // taken, or the metadata calls fail, and it always compares below 12.1.
        String result = "1.0.0";
        DatabaseMetaData dmd = null;
        if (conn != null && conn instanceof OracleConnection) {
            if (LockManager.lock(conn)) {
                try {
                    dmd = conn.getMetaData();
                    try {
                        result = dmd.getDatabaseMajorVersion() + "." + dmd
                                .getDatabaseMinorVersion() + ".0";
                    } catch (Throwable t) {
                        // ThreadDeath is rethrown so that thread termination is not swallowed by
                        // the catch-all.
                        if (t instanceof ThreadDeath) {
                            throw (ThreadDeath) t;
                        }
                        // fall back to the default version
                        result = "1.0.0";
                    }
                } finally {
                    LockManager.unlock(conn);
                }
            }
        }
        return result;
    }
}
