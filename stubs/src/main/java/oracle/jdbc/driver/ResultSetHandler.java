// Part of the database stand-in (oracle.jdbc driver over H2): a query's rows with the driver's value
// texts. A NUMBER comes back as the server keeps it, without H2's scale: getString gives plain digits
// ("10", "20", "0.5"; H2 gives "1E+1" for a NUMBER and "20.00" for a NUMBER(10,2)), getObject and
// getBigDecimal a BigDecimal of that value. Everything else goes straight to H2's result set.
package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

final class ResultSetHandler implements InvocationHandler {
    private final ResultSet rs;
    private final Statement statement;
    private Boolean[] numbers;

    private ResultSetHandler(ResultSet rs, Statement statement) {
        this.rs = rs;
        this.statement = statement;
    }

    static ResultSet wrap(ResultSet rs, Statement statement) {
        return rs == null ? null : (ResultSet) Proxy.newProxyInstance(ResultSetHandler.class.getClassLoader(),
                new Class<?>[] {ResultSet.class}, new ResultSetHandler(rs, statement));
    }

    private boolean isNumber(int column) throws SQLException {
        if (numbers == null) {
            numbers = new Boolean[rs.getMetaData().getColumnCount() + 1];
        }
        if (numbers[column] == null) {
            ResultSetMetaData md = rs.getMetaData();
            numbers[column] = md.getColumnType(column) == Types.NUMERIC || md.getColumnType(column) == Types.DECIMAL;
        }
        return numbers[column];
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        try {
            if (args != null && args.length == 1
                    && (name.equals("getString") || name.equals("getObject") || name.equals("getBigDecimal"))) {
                int column = args[0] instanceof String ? rs.findColumn((String) args[0]) : (Integer) args[0];
                if (isNumber(column)) {
                    BigDecimal v = rs.getBigDecimal(column);
                    if (v == null) {
                        return null;
                    }
                    v = v.stripTrailingZeros();
                    v = v.scale() < 0 ? v.setScale(0) : v;
                    return name.equals("getString") ? v.toPlainString() : v;
                }
            }
            switch (name) {
                case "getStatement":
                    return statement;
                case "unwrap":
                    return ((Class<?>) args[0]).isInstance(proxy) ? proxy : rs.unwrap((Class<?>) args[0]);
                case "isWrapperFor":
                    return ((Class<?>) args[0]).isInstance(proxy) || rs.isWrapperFor((Class<?>) args[0]);
                case "equals":
                    return proxy == args[0];
                default:
                    return method.invoke(rs, args);
            }
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof SQLException ? OracleErrors.translate((SQLException) cause) : cause;
        }
    }
}
