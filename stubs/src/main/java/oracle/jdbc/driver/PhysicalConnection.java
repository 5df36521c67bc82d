// Stand-in for the database driver's oracle.jdbc.driver.PhysicalConnection: one session of the
// stand-in database (an H2 connection in Oracle mode). Statements come back as the driver's
// Oracle statement types (see StatementHandler), their text turned into H2's (OracleSql); an
// anonymous PL/SQL block runs in the stand-in (PlsqlBlock); everything else goes straight to H2.
// Table locks (TableLocks) end with the transaction: commit, rollback, auto-commit on, close.
package oracle.jdbc.driver;

import java.lang.reflect.Proxy;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OraclePreparedStatement;

public class PhysicalConnection implements OracleConnection {
    private final Connection h2;
    private final String database;
    /** Session facts the server reports at logon (database id, user, service). */
    private final Map<String, String> sessionProperties = new HashMap<>();
    private int defaultRowPrefetch = 10;

    public PhysicalConnection(Connection h2, String database, String user) {
        this.h2 = h2;
        this.database = database;
        sessionProperties.put("AUTH_DB_ID", Integer.toUnsignedString(database.hashCode()));
        sessionProperties.put("AUTH_DBNAME", database);
        sessionProperties.put("AUTH_SC_SERVICE_NAME", database);
        sessionProperties.put("AUTH_USER", user);
    }

    @Override
    public void setDefaultRowPrefetch(int rows) throws SQLException {
        if (rows <= 0) {
            throw new SQLException("Invalid row prefetch: " + rows, "99999", 17011);
        }
        defaultRowPrefetch = rows;
    }

    @Override
    public int getDefaultRowPrefetch() {
        return defaultRowPrefetch;
    }

    private <T extends Statement> T wrap(Class<?> type, OracleSql sql, Statement s) throws SQLException {
        s.setFetchSize(defaultRowPrefetch);
        return (T) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {type},
                new StatementHandler(this, s, sql));
    }

    /** The statement of an anonymous PL/SQL block, run by the stand-in (H2 has no PL/SQL). */
    private OracleCallableStatement block(OracleSql sql) {
        return (OracleCallableStatement) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {OracleCallableStatement.class}, new PlsqlBlock(this, h2, sql));
    }

    private PreparedStatement prepare(String text, int type, int concurrency, int holdability) throws SQLException {
        OracleSql sql = OracleSql.parse(text);
        if (sql.block) {
            return block(sql);
        }
        StatementHandler.Returning r = StatementHandler.Returning.parse(sql.text);
        String run = r == null ? sql.text : r.query;
        try {
            return wrap(OraclePreparedStatement.class, sql, h2.prepareStatement(run, type, concurrency, holdability));
        } catch (SQLException e) {
            throw OracleErrors.translate(e);
        }
    }

    @Override public Statement createStatement() throws SQLException { return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY); }
    @Override public Statement createStatement(int a0, int a1) throws SQLException { return createStatement(a0, a1, h2.getHoldability()); }
    @Override public Statement createStatement(int a0, int a1, int a2) throws SQLException { return wrap(Statement.class, null, h2.createStatement(a0, a1, a2)); }
    @Override public PreparedStatement prepareStatement(String a0) throws SQLException { return prepareStatement(a0, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY); }
    @Override public PreparedStatement prepareStatement(String a0, int a1) throws SQLException { return prepareStatement(a0); }
    @Override public PreparedStatement prepareStatement(String a0, int[] a1) throws SQLException { return prepareStatement(a0); }
    @Override public PreparedStatement prepareStatement(String a0, String[] a1) throws SQLException { return prepareStatement(a0); }
    @Override public PreparedStatement prepareStatement(String a0, int a1, int a2) throws SQLException { return prepare(a0, a1, a2, h2.getHoldability()); }
    @Override public PreparedStatement prepareStatement(String a0, int a1, int a2, int a3) throws SQLException { return prepare(a0, a1, a2, a3); }
    @Override public CallableStatement prepareCall(String a0) throws SQLException { return prepareCall(a0, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY); }
    @Override public CallableStatement prepareCall(String a0, int a1, int a2) throws SQLException { return prepareCall(a0, a1, a2, h2.getHoldability()); }
    @Override public CallableStatement prepareCall(String a0, int a1, int a2, int a3) throws SQLException {
        OracleSql sql = OracleSql.parse(a0);
        if (sql.block) {
            return block(sql);
        }
        try {
            return wrap(OracleCallableStatement.class, sql, h2.prepareCall(sql.text, a1, a2, a3));
        } catch (SQLException e) {
            throw OracleErrors.translate(e);
        }
    }

    /** A table as the server finds it by name: database, schema (the session's if not named), table. */
    private String table(String name) throws SQLException {
        List<OracleSql.Token> t = OracleSql.tokens(name);
        String schema = t.size() == 3 ? OracleSql.identifier(t.get(0).text) : h2.getSchema();
        return database + "\u0000" + schema + "\u0000" + OracleSql.identifier(t.get(t.size() - 1).text);
    }

    /** LOCK TABLE name IN EXCLUSIVE MODE (TableLocks). */
    void lockTable(String name, int timeoutSeconds) throws SQLException {
        TableLocks.lockExclusive(this, table(name), !h2.getAutoCommit(), timeoutSeconds);
    }

    /** Before INSERT, UPDATE, DELETE or MERGE on a table (TableLocks). */
    void write(String name, int timeoutSeconds) throws SQLException {
        TableLocks.write(this, table(name), !h2.getAutoCommit(), timeoutSeconds);
    }

    @Override
    public void close() throws SQLException {
        try {
            h2.close();
        } finally {
            TableLocks.release(this);
        }
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        return h2.unwrap(iface);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this) || h2.isWrapperFor(iface);
    }

    @Override public Array createArrayOf(String a0, Object[] a1) throws SQLException { return h2.createArrayOf(a0, a1); }
    @Override public Blob createBlob() throws SQLException { return h2.createBlob(); }
    @Override public Clob createClob() throws SQLException { return h2.createClob(); }
    /** The server release this stand-in answers for (callers check the product and version). */
    static final String VERSION = "23.4.0.24.05";

    @Override public DatabaseMetaData getMetaData() throws SQLException {
        DatabaseMetaData md = h2.getMetaData();
        return (DatabaseMetaData) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {DatabaseMetaData.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getDatabaseProductName": return "Oracle";
                        case "getDatabaseProductVersion":
                            return "Oracle Database 23ai (stand-in over H2 " + md.getDatabaseProductVersion() + ")\nVersion " + VERSION;
                        case "getDatabaseMajorVersion": return Integer.parseInt(VERSION.split("\\.")[0]);
                        case "getDatabaseMinorVersion": return Integer.parseInt(VERSION.split("\\.")[1]);
                        case "getConnection": return this;
                        default:
                            try {
                                return method.invoke(md, args);
                            } catch (java.lang.reflect.InvocationTargetException e) {
                                throw e.getCause();
                            }
                    }
                });
    }
    @Override public Map<String, Class<?>> getTypeMap() throws SQLException { return h2.getTypeMap(); }
    @Override public NClob createNClob() throws SQLException { return h2.createNClob(); }
    @Override public Properties getClientInfo() throws SQLException { return h2.getClientInfo(); }
    @Override public SQLWarning getWarnings() throws SQLException { return h2.getWarnings(); }
    @Override public SQLXML createSQLXML() throws SQLException { return h2.createSQLXML(); }
    @Override public Savepoint setSavepoint() throws SQLException { return h2.setSavepoint(); }
    @Override public Savepoint setSavepoint(String a0) throws SQLException { return h2.setSavepoint(a0); }
    @Override public String getCatalog() throws SQLException { return h2.getCatalog(); }
    @Override public String getClientInfo(String a0) throws SQLException { return h2.getClientInfo(a0); }
    @Override public String getSchema() throws SQLException { return h2.getSchema(); }
    @Override public String nativeSQL(String a0) throws SQLException { return h2.nativeSQL(a0); }
    @Override public Struct createStruct(String a0, Object[] a1) throws SQLException { return h2.createStruct(a0, a1); }
    @Override public boolean getAutoCommit() throws SQLException { return h2.getAutoCommit(); }
    @Override public boolean isClosed() throws SQLException { return h2.isClosed(); }
    @Override public boolean isReadOnly() throws SQLException { return h2.isReadOnly(); }
    @Override public boolean isValid(int a0) throws SQLException { return h2.isValid(a0); }
    @Override public int getHoldability() throws SQLException { return h2.getHoldability(); }
    @Override public int getNetworkTimeout() throws SQLException { return h2.getNetworkTimeout(); }
    @Override public int getTransactionIsolation() throws SQLException { return h2.getTransactionIsolation(); }
    @Override public void abort(java.util.concurrent.Executor a0) throws SQLException { h2.abort(a0); }
    @Override public void clearWarnings() throws SQLException { h2.clearWarnings(); }
    @Override public void commit() throws SQLException { try { h2.commit(); } finally { TableLocks.release(this); } }
    @Override public void releaseSavepoint(Savepoint a0) throws SQLException { h2.releaseSavepoint(a0); }
    @Override public void rollback() throws SQLException { try { h2.rollback(); } finally { TableLocks.release(this); } }
    @Override public void rollback(Savepoint a0) throws SQLException { h2.rollback(a0); }
    @Override public void setAutoCommit(boolean a0) throws SQLException {
        h2.setAutoCommit(a0);
        if (a0) {
            TableLocks.release(this);
        }
    }
    @Override public void setCatalog(String a0) throws SQLException { h2.setCatalog(a0); }
    @Override public void setClientInfo(Properties a0) throws SQLClientInfoException { h2.setClientInfo(a0); }
    @Override public void setClientInfo(String a0, String a1) throws SQLClientInfoException { h2.setClientInfo(a0, a1); }
    @Override public void setHoldability(int a0) throws SQLException { h2.setHoldability(a0); }
    @Override public void setNetworkTimeout(java.util.concurrent.Executor a0, int a1) throws SQLException { h2.setNetworkTimeout(a0, a1); }
    @Override public void setReadOnly(boolean a0) throws SQLException { h2.setReadOnly(a0); }
    @Override public void setSchema(String a0) throws SQLException { h2.setSchema(a0); }
    @Override public void setTransactionIsolation(int a0) throws SQLException { h2.setTransactionIsolation(a0); }
    @Override public void setTypeMap(Map<String, Class<?>> a0) throws SQLException { h2.setTypeMap(a0); }
}
