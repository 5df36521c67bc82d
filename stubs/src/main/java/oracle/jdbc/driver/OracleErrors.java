// Part of the database stand-in (oracle.jdbc driver over H2): reports H2's errors with the
// server's error numbers (ORA-nnnnn, SQLException.getErrorCode()) for the cases callers test.
package oracle.jdbc.driver;

import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.SQLSyntaxErrorException;
import java.sql.SQLTimeoutException;
import java.sql.SQLTransactionRollbackException;
import java.util.HashMap;
import java.util.Map;

public final class OracleErrors {
    private static final Map<Integer, Integer> CODES = new HashMap<>();

    static {
        int[][] pairs = {
            {23505, 1},      // unique constraint violated
            {42102, 942}, {42103, 942}, {42104, 942},   // table or view does not exist
            {42101, 955}, {42111, 955}, {90035, 955}, {90038, 955}, {90041, 955}, {90045, 955},
            // name is already used by an existing object
            {42122, 904}, {90022, 904},    // invalid identifier
            {42121, 1430},   // column being added already exists in table
            {42112, 1418},   // specified index does not exist
            {23502, 1400},   // cannot insert NULL
            {22001, 12899},  // value too large for column
            {23506, 2291}, {23503, 2292}, {23513, 2290},   // integrity / check constraint violated
            {28000, 1017},   // invalid username/password; logon denied
            {90096, 1031},   // insufficient privileges
            {90079, 1435},   // user does not exist
            {90033, 1920},   // user name conflicts with another user or role name
            {90036, 2289},   // sequence does not exist
            {40001, 60},     // deadlock detected while waiting for resource
            {50200, 54},     // resource busy
            {57014, 1013},   // user requested cancel of current operation
            {42000, 900}, {42001, 900},    // invalid SQL statement
            {90007, 17009},  // closed statement
            {90098, 17008},  // closed connection
        };
        for (int[] p : pairs) {
            CODES.put(p[0], p[1]);
        }
    }

    private OracleErrors() {
    }

    public static SQLException translate(SQLException e) {
        // Errors with an H2 code outside the table come back unchanged, with H2's number, where
        // the Oracle driver reports an ORA- number for every server error.
        Integer code = CODES.get(e.getErrorCode());
        if (code == null || e.getMessage() != null && e.getMessage().startsWith("ORA-")) {
            return e;
        }
        // The message keeps H2's own text after the ORA- number, while the Oracle driver's message
        // carries the server's wording.
        String msg = String.format(code >= 17000 ? "ORA-%d: %s" : "ORA-%05d: %s", code, e.getMessage());
        SQLException t;
        if (e instanceof SQLIntegrityConstraintViolationException) {
            t = new SQLIntegrityConstraintViolationException(msg, e.getSQLState(), code, e);
        } else if (e instanceof SQLSyntaxErrorException) {
            t = new SQLSyntaxErrorException(msg, e.getSQLState(), code, e);
        } else if (e instanceof SQLTimeoutException) {
            t = new SQLTimeoutException(msg, e.getSQLState(), code, e);
        } else if (e instanceof SQLTransactionRollbackException) {
            t = new SQLTransactionRollbackException(msg, e.getSQLState(), code, e);
        } else {
            t = new SQLException(msg, e.getSQLState(), code, e);
        }
        return t;
    }
}
