package com.oracle.pic.kiev.sql;

import com.oracle.pic.kiev.sql.exceptions.SqlSessionAlreadyIndexedException;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionClientTimeoutException;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionColumnExistsException;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionDeadlockException;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionDuplicateKeyException;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionException;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionHandleDoesNotExistException;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionInsufficientPrivilegesException;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionInvalidIdentifierException;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionLockFailureException;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionNonEmptySchemaException;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionObjectExistsException;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionRoleDoesNotExistException;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionSequenceDoesNotExistException;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionTableDoesNotExistException;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionUserExistsException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Pattern;

import oracle.ucp.UniversalConnectionPoolException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JdbcUtils {

    private static final Logger log = LoggerFactory.getLogger(JdbcUtils.class);

    // An unquoted identifier: a letter followed by letters, digits or underscores.
    private static final Pattern VALID_UNQUOTED_IDENTIFIER = Pattern.compile("[a-zA-Z]\\w*");

    /**
     * Helper for validating identifiers. Presence of invalid identifiers in queries is normally
     * an indicator of programmer error but can also be vector for SQL injection so check for it!
     *
     * @param id A name used as an identifier in a SQL query (i.e. a table or column name)
     * @return true if this is a valid unquoted identifier else false
     */
    public static boolean isValidUnquotedIdentifier(final String id) {
        // The whole string must match: a letter, then letters, digits or underscores. A null id
        // throws NullPointerException from the matcher.
        return VALID_UNQUOTED_IDENTIFIER.matcher(id).matches();
    }

    /**
     * Returns DBMS_TRANSACTION.LOCAL_TRANSACTION_ID for the current transaction of the
     * connection, for context in logging.
     */
    static String transactionIdForConnection(Connection conn) throws SqlSessionException {
        final String txn = "SELECT DBMS_TRANSACTION.LOCAL_TRANSACTION_ID txn FROM SYS.DUAL";

        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(txn);

            // The result of next() is not checked, because SYS.DUAL yields exactly one row.
            rs.next();
            return rs.getString("txn");
        } catch (SQLException e) {
            throw new SqlSessionException("Failure getting local transaction id", e);
        } finally {
            // The result set is closed before its statement.
            quietClose(rs);
            quietClose(stmt);
        }
    }

    static long sessionIdForConnection(final Connection conn) throws SqlSessionException {
        final String sessionSql = "SELECT USERENV('SESSIONID') SessionID FROM SYS.DUAL";

        Statement getter = null;
        ResultSet rs = null;
        try {
            getter = conn.createStatement();
            rs = getter.executeQuery(sessionSql);
            rs.next();
            return rs.getLong("SessionID");
        } catch (SQLException e) {
            throw new SqlSessionException("Unable to get SessionID for connection", e);
        } finally {
            quietClose(rs);
            quietClose(getter);
        }
    }

    /**
     * Convert a {@link SQLException} to more detailed {@link SqlSessionException} for some
     * common failures: duplicate key, lock failure, deadlock, missing or existing objects, etc.
     *
     * @param message Top-level message for the {@link SqlSessionException} if returned
     * @param sqlText Statement that generated this exception
     * @param e {@link SQLException} that generated this exception
     * @return {@link SqlSessionException} corresponding with this {@link SQLException}
     */
    static SqlSessionException toSessionException(String message, String sqlText, SQLException e) {
        // Maps Oracle error codes to specific subclasses so callers can catch by type. Any
        // unmapped code falls back to the generic SqlSessionException.
        switch (e.getErrorCode()) {
        case 1:
            // duplicate key violating unique constraint
            return new SqlSessionDuplicateKeyException(message, sqlText, e);
        case 54:
            return new SqlSessionLockFailureException(message, sqlText, e);
        case 60:
            return new SqlSessionDeadlockException(message, sqlText, e);
        case 904:
            return new SqlSessionInvalidIdentifierException(message, sqlText, e);
        case 942:
            return new SqlSessionTableDoesNotExistException(message, sqlText, e);
        case 955:
            return new SqlSessionObjectExistsException(message, sqlText, e);
        case 1013:
            // ORA-1013: user requested cancel of current operation
            return new SqlSessionClientTimeoutException(message, sqlText, e);
        case 1031:
            return new SqlSessionInsufficientPrivilegesException(message, sqlText, e);
        case 1408:
            return new SqlSessionAlreadyIndexedException(message, sqlText, e);
        case 1430:
            return new SqlSessionColumnExistsException(message, sqlText, e);
        case 1920:
            return new SqlSessionUserExistsException(message, sqlText, e);
        case 1922:
            return new SqlSessionNonEmptySchemaException(message, sqlText, e);
        case 1924:
            return new SqlSessionRoleDoesNotExistException(message, sqlText, e);
        case 2289:
            // ORA-2289: sequence does not exist
            return new SqlSessionSequenceDoesNotExistException(message, sqlText, e);
        case 17002:
            // ORA-17002: IO Exception: Socket read timed out
            return new SqlSessionClientTimeoutException(message, sqlText, e);
        case 38131:
            return new SqlSessionHandleDoesNotExistException(message, sqlText, e);
        default:
            return new SqlSessionException(message, sqlText, e);
        }
    }

    static boolean isInsufficientPrivilegesException(SQLException x) {
        return x.getErrorCode() == 1031;
    }

    static boolean isNoCreateSessionException(SQLException x) {
        return x.getErrorCode() == 1045;
    }

    /**
     * True for 12514 reported directly, or when wrapped as error 29 whose cause is a UCP exception
     * with code 45257 whose own cause has error 12514. Any other nesting returns false.
     */
    static boolean isListenerUnknownService(SQLException x) {
        if (x.getErrorCode() == 29) {
            if (x.getCause() instanceof UniversalConnectionPoolException) {
                UniversalConnectionPoolException ucpe = (UniversalConnectionPoolException) x.getCause();
                if (ucpe.getErrorCode() == 45257) {
                    if (ucpe.getCause() instanceof SQLException) {
                        SQLException ucpeCause = (SQLException) ucpe.getCause();
                        if (ucpeCause.getErrorCode() == 12514) {
                            return true;
                        }
                    }
                }
            }
        } else if (x.getErrorCode() == 12514) {
            return true;
        }
        return false;
    }

    /**
     * A null argument is ignored. A close failure is logged and swallowed so cleanup in finally
     * blocks never replaces the exception already in flight.
     */
    static void quietClose(ResultSet resultSet) {

        if (null != resultSet) {
            try {
                resultSet.close();
            } catch (SQLException e) {
                log.warn("unexpected exception when closing ResultSet", e);
            }
        }
    }

    static void quietClose(Statement statement) {
        if (null != statement) {
            try {
                statement.close();
            } catch (SQLException e) {
                log.warn("unexpected exception when closing Statement", e);
            }
        }
    }

    static void quietClose(Connection connection) {
        if (null != connection) {
            try {
                connection.close();
            } catch (SQLException e) {
                log.warn("unexpected exception when closing Connection", e);
            }
        }
    }

    /**
     * Rollback the provided connection ignoring (but logging) any exceptions.
     *
     * @param conn Connection to rollback.
     */
    static void quietRollback(Connection conn) {
        // A null connection is skipped. A failing rollback is logged, not thrown, so the failure
        // that prompted it still propagates.
        try {
            if (null != conn) {
                conn.rollback();
            }
        } catch (SQLException rollbackException) {
            log.warn("rollback threw exception after failure", rollbackException);
        }
    }

}
