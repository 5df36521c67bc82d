// Part of the database stand-in (oracle.jdbc driver over H2): the Oracle statement types
// (OraclePreparedStatement, OracleCallableStatement) over an H2 statement. Adds the driver's own
// binds and runs DML "... RETURNING expr, ... INTO ?, ..." (after any leading comments) as H2's
// "SELECT expr, ... FROM FINAL TABLE (dml)" (OLD TABLE for DELETE), keeping the returned rows for
// getReturnResultSet(). Named binds (setString("name", ...) on a callable statement) go to their
// positions (OracleSql); the text of a plain statement is turned into H2's as it runs; rows come
// with the driver's value texts (ResultSetHandler). H2's errors come back with the server's error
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
import java.util.ArrayList;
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
        if (sql == null && n > 0 && args[0] instanceof String && method.getDeclaringClass() == Statement.class
                && (method.getName().startsWith("execute") || method.getName().equals("addBatch"))) {
            args[0] = OracleSql.parse((String) args[0]).text;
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
                    int rows = runReturning();
                    return method.getName().equals("execute") ? (Object) false
                            : method.getName().equals("executeUpdate") ? (Object) rows : (Object) (long) rows;
                }
                break;
            default:
                break;
        }
        return method.invoke(target, args);
    }

    private int runReturning() throws SQLException {
        returnRows = new SimpleResultSet();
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
