// Part of the database stand-in (oracle.jdbc driver over H2): the Oracle statement types
// (OraclePreparedStatement, OracleCallableStatement) over an H2 statement. Adds the driver's own
// binds and runs DML "... RETURNING expr, ... INTO ?, ..." (after any leading comments) as H2's
// "SELECT expr, ... FROM FINAL TABLE (dml)" (OLD TABLE for DELETE), keeping the returned rows for
// getReturnResultSet(). Named binds (setString("name", ...) on a callable statement) go to their
// positions (OracleSql); the text of a plain statement is turned into H2's as it runs; rows come
// with the driver's value texts (ResultSetHandler); the RETURNING rows answer getTimestamp with a
// Calendar. LOCK TABLE and the waits of DML run through TableLocks; a plain statement's DDL forms
// that need the database's state go to OracleDdl. H2's errors come back with the server's error
// numbers.
package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import oracle.sql.INTERVALDS;
import oracle.sql.RAW;
import org.h2.tools.SimpleResultSet;

class StatementHandler implements InvocationHandler {
    private final PhysicalConnection conn;
    private final Statement target;
    private final OracleSql sql;
    private final Returning returning;
    private final List<Integer> returnParameters = new ArrayList<>();
    private SimpleResultSet returnRows;

    StatementHandler(PhysicalConnection conn, Statement target, OracleSql sql) {
        this.conn = conn;
        this.target = target;
        this.sql = sql;
        this.returning = sql == null ? null : Returning.parse(sql.text);
    }

    /** A DML statement with a RETURNING ... INTO clause, and the H2 query that stands for it. */
    static final class Returning {
        private static final Pattern FORM = Pattern.compile(
                "(?is)\\s*((?:/\\*.*?\\*/\\s*|--[^\\n]*\\n\\s*)*(INSERT|UPDATE|DELETE|MERGE)\\b.*?)"
                        + "\\s+RETURN(?:ING)?\\s+(.+?)\\s+INTO\\s+"
                        + "((?:\\?|:\\w+)(?:\\s*,\\s*(?:\\?|:\\w+))*)\\s*;?\\s*");
        final String query;

        private Returning(String query) {
            this.query = query;
        }

        static Returning parse(String sql) {
            Matcher m = FORM.matcher(sql);
            if (!m.matches()) {
                return null;
            }
            String table = m.group(2).equalsIgnoreCase("DELETE") ? "OLD" : "FINAL";
            return new Returning("SELECT " + m.group(3) + " FROM " + table + " TABLE (" + m.group(1) + ")");
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            Object result = dispatch(proxy, method, args);
            return result instanceof ResultSet ? ResultSetHandler.wrap((ResultSet) result, (Statement) proxy) : result;
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof SQLException ? OracleErrors.translate((SQLException) cause) : cause;
        } catch (SQLException e) {
            throw OracleErrors.translate(e);
        }
    }

    private Object dispatch(Object proxy, Method method, Object[] args) throws Exception {
        int n = args == null ? 0 : args.length;
        if (n > 0 && args[0] instanceof String && method.getDeclaringClass() == CallableStatement.class) {
            Method byIndex = OracleSql.byPosition(method);
            Object result = null;
            for (int p : sql.positions((String) args[0])) {
                Object[] a = args.clone();
                a[0] = p;
                result = dispatch(proxy, byIndex, a);
            }
            return result;
        }
        OracleSql run = sql;
        if (sql == null && n > 0 && args[0] instanceof String && method.getDeclaringClass() == Statement.class
                && (method.getName().startsWith("execute") || method.getName().equals("addBatch"))) {
            run = OracleSql.parse((String) args[0]);
            args[0] = run.text;
        }
        boolean update = run != null && method.getName().matches("execute(Large)?Update|execute") && n == (sql == null ? 1 : 0);
        if (update && run.lockTable != null) {
            if (sql == null) {
                target.executeQuery(run.text).close();
            }
            conn.lockTable(run.lockTable, target.getQueryTimeout());
            return updateResult(method, 0);
        }
        if (run != null && run.dmlTable != null && method.getName().startsWith("execute")) {
            conn.write(run.dmlTable, target.getQueryTimeout());
        }
        if (update && sql == null && OracleDdl.run(target.getConnection(), run.text)) {
            return updateResult(method, 0);
        }
        switch (method.getName()) {
            case "setRAW":
                RAW raw = (RAW) args[1];
                ((PreparedStatement) target).setBytes((Integer) args[0], raw == null ? null : raw.getBytes());
                return null;
            case "setINTERVALDS":
                INTERVALDS iv = (INTERVALDS) args[1];
                ((PreparedStatement) target).setObject((Integer) args[0], iv == null ? null : iv.toDuration());
                return null;
            case "setBytesForBlob":
                ((PreparedStatement) target).setBytes((Integer) args[0], (byte[]) args[1]);
                return null;
            case "getRAW":
                byte[] bytes = ((CallableStatement) target).getBytes((Integer) args[0]);
                return bytes == null ? null : new RAW(bytes);
            case "registerReturnParameter":
                if (returning == null) {
                    throw new SQLException("Not a DML statement with a RETURNING clause");
                }
                // Only the position is kept, and nothing reads it: the type given with it is
                // ignored, and getReturnResultSet always holds every RETURNING column with H2's
                // column types, whereas the driver returns the values as the types registered
                // here.
                returnParameters.add((Integer) args[0]);
                return null;
            case "getReturnResultSet":
                if (returnRows == null) {
                    throw new SQLException("No RETURNING result: the statement has not run");
                }
                return returnRows;
            case "getConnection":
                return conn;
            case "unwrap":
                return ((Class<?>) args[0]).isInstance(proxy) ? proxy : target.unwrap((Class<?>) args[0]);
            case "isWrapperFor":
                return ((Class<?>) args[0]).isInstance(proxy) || target.isWrapperFor((Class<?>) args[0]);
            case "equals":
                return proxy == args[0];
            case "executeUpdate":
            case "executeLargeUpdate":
            case "execute":
                if (returning != null && n == 0) {
                    return updateResult(method, runReturning());
                }
                break;
            default:
                break;
        }
        return method.invoke(target, args);
    }

    /** What execute, executeUpdate or executeLargeUpdate gives for a statement that changed the rows. */
    private static Object updateResult(Method method, int rows) {
        return method.getName().equals("execute") ? (Object) false
                : method.getName().equals("executeUpdate") ? (Object) rows : (Object) (long) rows;
    }

    /** The rows of a RETURNING clause. Timestamps (H2 gives LocalDateTime) read as the driver reads them. */
    private static final class ReturnRows extends SimpleResultSet {
        @Override
        public Timestamp getTimestamp(int column) throws SQLException {
            return getTimestamp(column, null);
        }

        @Override
        public Timestamp getTimestamp(int column, Calendar calendar) throws SQLException {
            Object v = getObject(column);
            if (!(v instanceof LocalDateTime)) {
                return (Timestamp) v;
            }
            LocalDateTime t = (LocalDateTime) v;
            return calendar == null ? Timestamp.valueOf(t) : Timestamp.from(t.atZone(calendar.getTimeZone().toZoneId()).toInstant());
        }

        @Override
        public Timestamp getTimestamp(String column, Calendar calendar) throws SQLException {
            return getTimestamp(findColumn(column), calendar);
        }
    }

    private int runReturning() throws SQLException {
        returnRows = new ReturnRows();
        try (ResultSet rs = ((PreparedStatement) target).executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                returnRows.addColumn(md.getColumnLabel(i), md.getColumnType(i), md.getColumnTypeName(i),
                        md.getPrecision(i), md.getScale(i));
            }
            int rows = 0;
            while (rs.next()) {
                Object[] row = new Object[md.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = rs.getObject(i + 1);
                }
                returnRows.addRow(row);
                rows++;
            }
            return rows;
        }
    }
}
