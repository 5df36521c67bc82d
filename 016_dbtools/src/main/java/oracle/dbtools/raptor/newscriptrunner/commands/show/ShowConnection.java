/*
 * Prints the current connection's details for show connection. The output covers the connect
 * properties from the ConnectionContext service, then user, URL and role, the connect identifier,
 * the database version, and the NOLOG and PRELIMAUTH flags. handleShow decides whether the
 * connection kind is handled and whether it is nucleo. doShowConnection writes everything while
 * holding the LockManager lock on the connection. Nothing is printed when the connection is null
 * or the lock is not taken.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import oracle.dbtools.db.LockManager;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectionContext;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorType;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.PropertyValues;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;
import oracle.jdbc.OracleConnection;

/*
 *   show   connection
 */
@Restricted(level = Restricted.Level.R4)
public class ShowConnection implements IShowCommand, IShowPrefixNameNewline {

    private static final String[] SHOWCONNECTION = new String[]{"connection"};

    @Override
    public String[] getShowAliases() {
        return SHOWCONNECTION;
    }

    @Override
    public boolean handleShow(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        Connection currConn = ctx.getCurrentConnection();

        // only Oracle, REST and nucleo connections are handled
        if (currConn != null && !isOracleConnection(currConn) && !isRestConnection(currConn)) {
            if (currConn.getClass().getName().equals("oracle.nucleo.jdbc.impl.NucleoConnectionImpl")) {
                return doShowConnection(conn, ctx, cmd, true);
            }
            return false;
        }

        return doShowConnection(conn, ctx, cmd, false);
    }

    @Override
    public boolean needsDatabase() {
        return true;
    }

    @Override
    public boolean inShowAll() {
        return false;
    }

    public boolean doShowConnection(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd, boolean isNucleo) {
        StringBuffer sb = new StringBuffer();
        try {
            // The lock is taken only after the null check, and the inner finally releases it
            // whether or not the metadata calls fail.
            if (conn != null && LockManager.lock(conn)) {
                ConnectionContext connectionContext = ctx.getService(ConnectionContext.class);
                ConnectorType connectorType = connectionContext.getCurrentConnectorType();
                PropertyValues propertyValues = connectionContext.getCurrentPropertyValues();
                ctx.write("COMMAND_PROPERTIES:\n ");
                ctx.write(propertyValues.asStringFor(connectorType, "\n ") + "\n");
                try {
                    DatabaseMetaData dbmd = conn.getMetaData();
                    String url = null;
                    String user = null;
                    // For nucleo connections the URL and user are not read from metadata and stay
                    // null in the CONNECTION line.
                    if (!isNucleo) {
                        url = dbmd.getURL();
                        user = dbmd.getUserName();
                    }
                    String role = ctx.getPrivilege(ScriptRunnerContext.SqlplusVariable._PRIVILEGE.toString());
                    String conid = ctx.getConnectionID(ScriptRunnerContext.SqlplusVariable._CONNECT_IDENTIFIER.toString());
                    String version = dbmd.getDatabaseProductVersion();

                    // create show information
                    ctx.write("CONNECTION:\n " + user + "@" + url + " " + role + "\n");
                    // The identifier section is skipped when the identifier is null or empty.
                    if (conid != null && !conid.equals("")) {
                        ctx.write("CONNECTION_IDENTIFIER:\n " + conid + "\n");
                    }
                    // no CONNECTION_DB_VERSION under preliminary authentication
                    if (version != null && !version.equals("")) {
                        // The version is printed only when the PRELIM_AUTH property is absent or
                        // not TRUE.
                        if (ctx.getProperty("script.runner.PRELIM_AUTH") == null || !(Boolean.valueOf(ctx.getProperty("script.runner.PRELIM_AUTH").equals(Boolean.TRUE)))) {
                            // Each line break in a multi-line version string is followed by a
                            // space, so every line keeps the one-space indent.
                            ctx.write("CONNECTION_DB_VERSION:\n " + version.replace("\n", "\n ") + "\n");
                        }
                    }
                    Boolean nologBool = (Boolean) ctx.getProperty("script.runner.sqlplus.nolog");
                    String nologReport = "false";
                    if (nologBool != null && nologBool.equals(Boolean.TRUE)) {
                        nologReport = "true";
                    }
                    // No newline is written here, because the PRELIMAUTH output below starts with
                    // one.
                    ctx.write("NOLOG:\n " + nologReport);

                    //prelimauth
                    Boolean prelimAuth = (Boolean) ctx.getProperty("script.runner.PRELIM_AUTH");
                    String prelimAuthReport = "false";
                    if (prelimAuth != null && prelimAuth.equals(Boolean.TRUE)) {
                        prelimAuthReport = "true";
                    }
                    ctx.write("\nPRELIMAUTH:\n " + prelimAuthReport + "\n");


                } finally {
                    LockManager.unlock(conn);
                }
            }
        } catch (SQLException e) {
            // By this point the unlock in the finally has already run, and this message is written
            // through sb after the try.
            sb.append("\nUnable to gather information\n");
        }
        ctx.write(sb.toString());
        return true;
    }

    //Verify if connection is oracle connection
    private boolean isOracleConnection(Connection conn) {
        return conn instanceof OracleConnection;
    }

    //Verify if connection is rest connection.
    private boolean isRestConnection(Connection conn) {
        try {
            DatabaseMetaData metaData = conn.getMetaData();
            if (metaData == null) {
                return false;
            }
            String driverName = metaData.getDriverName();
            // A connection counts as REST only if its driver name is exactly this string. Null
            // metadata or a SQLException gives false.
            return "Oracle REST JDBC driver".equals(driverName);
        } catch (SQLException e) {
            // ignore
        }

        return false;
    }
}
