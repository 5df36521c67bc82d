package com.oracle.pic.kiev.db;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.oracle.pic.kiev.DataType;
import com.oracle.pic.kiev.exceptions.KievInternalException;
import com.oracle.pic.kiev.sql.SqlSession;
import com.oracle.pic.kiev.sql.SqlStatement;
import com.oracle.pic.kiev.sql.exceptions.SqlSessionException;

import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Instant;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helpful collection of utility functions that will make working with the KIEV database easier.  For
 * example, helpers that check the exceptions being thrown are of a specific type should go here.  Static
 * methods can be very difficult to test so lets put a premium on making those as simple as possible.
 */
public class DBUtils {

    private static final Logger log = LoggerFactory.getLogger(DBUtils.class);
    public static final Calendar UTC_CALENDAR = Calendar.getInstance(DateTimeZone.UTC.toTimeZone());

    public static final int MAX_FETCH_SIZE = 2000;

    // Data types that currently supported
    private static final Map<DataType, Integer> DATA_TYPE_MAP = ImmutableMap.<DataType, Integer>builder()
            .put(DataType.STRING, Types.VARCHAR)
            .put(DataType.RAW, Types.BINARY)
            .put(DataType.DOUBLE, Types.DOUBLE)
            .put(DataType.FLOAT, Types.FLOAT)
            .put(DataType.TIMESTAMP, Types.TIMESTAMP)
            .put(DataType.INT4, Types.INTEGER)
            .put(DataType.INT8, Types.BIGINT)
            .put(DataType.CLOB, Types.CLOB)
            .put(DataType.BLOB, Types.BLOB)
            .build();

    /**
     * Prevent the creation of this utility class
     */
    private DBUtils() {
    }

    /**
     * Pattern for JDBC URL service name
     */
    private static final Pattern SERVICE_NAME_PATTERN = Pattern.compile("(/s_[\\w]+)");

    /**
     * Returns read-only url for given full (read-write) jdbc url.
     */
    public static String toReadOnlyJdbcUrl(String jdbcUrl) {
        // The service segment is a slash, "s_" and word characters, and it must occur exactly
        // once; e.g. "db/s_orders" becomes "db/s_orders_ro".
        final Matcher matcher = SERVICE_NAME_PATTERN.matcher(jdbcUrl);
        Preconditions.checkArgument(matcher.find(), "JDBC url %s is malformed", jdbcUrl);
        String serviceName = matcher.group();
        // A second match is rejected so the suffix cannot be added to the wrong segment.
        Preconditions.checkArgument(!matcher.find(), "JDBC url %s is malformed", jdbcUrl);
        // replaceFirst resets the matcher, so the first occurrence is replaced. The captured text
        // holds only a slash and word characters, so no $ or \ is read as a group reference.
        return matcher.replaceFirst(serviceName + "_ro");
    }

    /**
     * These checks go by the vendor error code alone and ignore SQLState.
     */
    public static boolean isDuplicateKeyException(SQLException ex) {
        return ex.getErrorCode() == 1;
    }

    public static boolean isInvalidIdentifierException(SQLException ex) {
        return ex.getErrorCode() == 904;
    }

    public static boolean isIntegrityConstraintViolationException(SQLException ex) {
        return ex.getErrorCode() == 1400;
    }

    public static boolean isInsufficientPrivilegesException(SQLException ex) {
        return ex.getErrorCode() == 1031;
    }

    public static boolean isRoleDoesntExistException(SQLException ex) {
        return ex.getErrorCode() == 1924;
    }

    public static boolean isAlreadyIndexedException(SQLException ex) {
        return ex.getErrorCode() == 1408;
    }

    public static boolean isConnectionClosedException(SQLException ex) {
        return ex.getErrorCode() == 31;
    }

    public static boolean isObjectAlreadyExistsException(SQLException ex) {
        return ex.getErrorCode() == 955;
    }

    public static boolean isTableLockDisabledException(SQLException ex) {
        return ex.getErrorCode() == 69;
    }

    public static void quietClose(ResultSet resultSet) {
        if (null != resultSet) {
            try {
                resultSet.close();
            } catch (SQLException e) {
                log.warn("unexpected exception when closing ResultSet", e);
            }
        }
    }

    public static void quietClose(Statement statement) {
        if (null != statement) {
            try {
                statement.close();
            } catch (SQLException e) {
                log.warn("unexpected exception when closing Statement", e);
            }
        }
    }

    public static void quietClose(Connection connection) {
        if (null != connection) {
            try {
                // Roll back first so uncommitted work is discarded before close; this is skipped
                // if the connection is already closed.
                if (!connection.isClosed()) {
                    connection.rollback();
                }
            } catch (SQLException e) {
                // A closed-connection error during rollback is expected here and not logged.
                if (!isConnectionClosedException(e)) {
                    log.warn("unexpected exception when rolling back Connection before closing: {}", e.getErrorCode(), e);
                }
            }
            // Close is attempted even when the rollback failed.
            try {
                connection.close();
            } catch (SQLException e) {
                log.warn("unexpected exception when closing Connection", e);
            }
        }
    }

    public static void quietClose(Clob clob) {
        if (null == clob) {
            return;
        }
        try {
            clob.free();
        } catch (SQLException e) {
            log.warn("unexpected exception when closing Clob", e);
        }
    }

    public static void quietClose(Blob blob) {
        if (null == blob) {
            return;
        }
        try {
            blob.free();
        } catch (SQLException e) {
            log.warn("unexpected exception when closing Blob", e);
        }
    }

    /**
     * Unlike quietClose, there is no isClosed check; any failure is only logged.
     */
    public static void quietRollback(Connection conn) {
        if (conn == null) {
            return;
        }
        try {
            conn.rollback();
        } catch (SQLException rollbackException) {
            log.warn("rollback threw exception after failure", rollbackException);
        }
    }

    /**
     * Execute a DDL (alter table, create table, etc.) statement
     * against the given connection. Failures are logged unless quiet
     * is set, and the exception is rethrown to the caller.
     */
    public static void executeDDL(Connection conn, String description, String command, boolean quiet) throws SQLException {

        Preconditions.checkNotNull(conn, "Connection can't be null");
        Preconditions.checkNotNull(description, "Description must be supplied");
        Preconditions.checkNotNull(command, "Must provide a command");

        // stmt is closed in finally whether the DDL succeeds or fails.
        java.sql.Statement stmt = conn.createStatement();
        try {
            stmt.executeUpdate(command);
            log.info("DDL statement '{}' run successfully", description);
        } catch (SQLException x) {
            // quiet only silences the log; the exception still propagates.
            if (!quiet) {
                log.warn("DDL statement '{}' failed: {}", description, x.getMessage());
            }
            throw x;
        } finally {
            stmt.close();
        }
    }

    public static void executeDDL(Connection conn, String description, String command) throws SQLException {
        executeDDL(conn, description, command, false);
    }

    /**
     * Gets a set of strings and checks to see if they are present
     * in the set of tables in the host database. Returns a new
     * set which is passed on to the caller and contains the strings
     * which are not found in the table list.
     */
    public static Set<String> checkMissingTables(SqlSession session, Set<String> nameSet, String schemaName)
            throws SqlSessionException {

        Preconditions.checkNotNull(session, "Session can't be null");

        // An empty input returns an immutable empty set without querying.
        if (nameSet.isEmpty()) {
            return Collections.<String>emptySet();
        }

        // One marker per name: n names give "?" plus n-1 ",?", e.g. 3 names give "?,?,?".
        StringBuilder markers = new StringBuilder(3 * nameSet.size()).append("?");
        for (int n = 1; n < nameSet.size(); n++) {
            markers.append(",?");
        }

        // Look in both the user's own tables and the tables owned by the given schema
        final SqlStatement query =
                SqlStatement.forRaw(
                        Joiner.on("\n").join("SELECT Table_Name FROM SYS.User_Tables WHERE Table_Name IN (" + markers.toString() + ")",
                                "UNION ALL",
                                "SELECT Table_Name FROM SYS.All_Tables WHERE Table_Name IN (" + markers.toString() + ") AND OWNER = ?"))
                        .statementID("checkMissingTables")
                        .binder(stmt -> {
                            // Binding order must match the query: the names for the first IN list,
                            // the same names for the second, then the schema. With 2 names,
                            // parameters 1-2, 3-4 and 5 are bound.
                            int ordinal = 1;
                            for (String name1 : nameSet) {
                                // Names are bound upper-cased, so only tables whose stored names
                                // are upper case are found.
                                stmt.setString(ordinal, name1.toUpperCase());
                                ordinal++;
                            }
                            for (String name1 : nameSet) {
                                stmt.setString(ordinal, name1.toUpperCase());
                                ordinal++;
                            }
                            stmt.setString(ordinal++, schemaName.toUpperCase());
                        }).build();

        // Table names are compared case-insensitively
        Set<String> existingTables = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        // UNION ALL can return a name twice; the set absorbs the duplicate.
        existingTables.addAll(session.selectAsList(query, result -> result.getString("Table_Name")));

        // Determine which of the proposed tables is missing (ie. doesn't appear
        // in the host tables list)
        //
        Set<String> retNeededTables = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        // The result set is case-insensitive too, so input names that differ only in case collapse
        // to one entry.
        for (String name : nameSet) {
            if (!existingTables.contains(name)) {
                // Missing tables
                retNeededTables.add(name);
            }
        }
        return retNeededTables;
    }

    /**
     * Given a result set and a column name, will peel out the column value
     * and interpret "Y"/"N" as a boolean
     */
    public static boolean getBooleanFromColumn(ResultSet rs, String columnName) throws SQLException {
        // Only the exact upper-case "Y" and "N" are accepted; anything else throws
        // IllegalStateException.
        String value = rs.getString(columnName);
        if (value.equals("N")) {
            return false;
        } else if (value.equals("Y")) {
            return true;
        }

        String err = String.format("Column '%s' yielded unacceptable boolean value '%s'", columnName, value);
        log.error("{}", err);
        throw new IllegalStateException(err);
    }

    /**
     * Given a result set and a nullable column name, will peel out the column value
     * and interpret "Y"/"N" as a boolean, returning empty for a null or empty value
     */
    public static Optional<Boolean> getNullableBooleanFromColumn(ResultSet rs, String columnName) throws SQLException {
        String value = rs.getString(columnName);
        // Both SQL NULL and an empty string read as absent.
        if (value == null || value.isEmpty()) {
            return Optional.empty();
        }

        if (value.equals("N")) {
            return Optional.of(false);
        } else if (value.equals("Y")) {
            return Optional.of(true);
        }

        String err = String.format("Column '%s' yielded unacceptable nullable boolean value '%s'", columnName, value);
        log.error("{}", err);
        throw new IllegalStateException(err);
    }

    /**
     * Reads the date portion of a table column at the given index
     * and performs the necessary conversions to shift into the UTC timezone.
     */
    public static Date getUTCDateFromColumn(ResultSet rs, int columnIndex) throws SQLException {
        // The GMT calendar makes the driver read the stored value as GMT instead of in the JVM
        // default zone.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        Timestamp ts = rs.getTimestamp(columnIndex, calendar);
        // wasNull must follow the getter; a SQL NULL returns null rather than a Date.
        if (rs.wasNull()) {
            return null;
        }
        calendar.setTimeInMillis(ts.getTime());
        Date date = calendar.getTime();
        return date;
    }

    /**
     * Reads the date portion of a table column with the given label
     * and performs the necessary conversions to shift into the UTC timezone.
     */
    public static Date getUTCDateFromColumn(ResultSet rs, String columnLabel) throws SQLException {
        // Same GMT conversion as the index form, by column label.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        Timestamp ts = rs.getTimestamp(columnLabel, calendar);
        if (rs.wasNull()) {
            return null;
        }
        calendar.setTimeInMillis(ts.getTime());
        return calendar.getTime();
    }

    /**
     * Reads the date portion of a statement parameter at the given index
     * and performs the necessary conversions to shift into the UTC timezone.
     */
    public static Date getUTCDateFromColumn(CallableStatement cs, int paramIndex) throws SQLException {
        // Same GMT conversion, for an OUT parameter of a callable statement.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        Timestamp ts = cs.getTimestamp(paramIndex, calendar);
        if (cs.wasNull()) {
            return null;
        }
        calendar.setTimeInMillis(ts.getTime());
        Date date = calendar.getTime();
        return date;
    }

    /**
     * Same GMT read as getUTCDateFromColumn, returned as an Instant; SQL NULL gives null.
     */
    public static Instant getUTCInstantFromColumn(ResultSet rs, int columnIndex) throws SQLException {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        Timestamp ts = rs.getTimestamp(columnIndex, calendar);
        if (rs.wasNull()) {
            return null;
        }
        calendar.setTimeInMillis(ts.getTime());
        Date date = calendar.getTime();
        return date.toInstant();
    }

    public static Instant getUTCInstantFromColumn(ResultSet rs, String columnLabel) throws SQLException {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        Timestamp ts = rs.getTimestamp(columnLabel, calendar);
        if (rs.wasNull()) {
            return null;
        }
        calendar.setTimeInMillis(ts.getTime());
        return calendar.getTime().toInstant();
    }

    /**
     * Helper class to help us describe the grants that a given resource
     * should receive.
     */
    public static class GrantDescription {
        /**
         * rights is a string of single-letter codes, one per privilege.
         */
        final String principalName;
        final String rights;

        GrantDescription(String principalName, String rights) {
            this.principalName = principalName;
            this.rights = rights;
        }

        /**
         * Returns a string-ified version of the grant rights
         * in an easy to read format
         */
        String getRights() {
            // Each letter maps to one privilege, e.g. "SIU" gives "SELECT, INSERT, UPDATE"; an
            // empty string gives "".
            StringBuilder rightBuilder = new StringBuilder();
            for (int n = 0; n < rights.length(); n++) {
                if (n != 0) {
                    rightBuilder.append(", ");
                }
                switch (rights.charAt(n)) {
                    // Any other letter, including lower case, throws KievInternalException before
                    // a statement is built.
                    default:
                        throw new KievInternalException("Bogus grant parameter");
                    case 'S':
                        rightBuilder.append("SELECT");
                        break;
                    case 'D':
                        rightBuilder.append("DELETE");
                        break;
                    case 'I':
                        rightBuilder.append("INSERT");
                        break;
                    case 'U':
                        rightBuilder.append("UPDATE");
                        break;
                    case 'A':
                        rightBuilder.append("ALTER");
                        break;
                }
            }
            return rightBuilder.toString();
        }
    }

    /**
     * Given a connection to the oracle database and a description
     * of a resource that a particular role should receive various grants
     * go ahead and perform those access grants one by one.
     *
     * @param conn the connection on which these grants are to be performed.
     * @param objectName the name of the resource being granted.
     * @param grants an array of grant objects, see above.
     *
     * @throws java.sql.SQLException thrown if something goes wrong.
     */
    public static void performGrants(Connection conn, String objectName, GrantDescription[] grants) throws SQLException {
        // One GRANT statement runs per description. The first failure stops the loop, and grants
        // already executed are not undone here.
        for (GrantDescription g : grants) {
            String statement =  String.format("GRANT %s ON %s TO %s",
                                              g.getRights(),
                                              objectName,
                                              g.principalName);
            Statement stmt = null;
            try {
                stmt = conn.createStatement();
                stmt.execute(statement);
            } catch (SQLException e) {
                log.error("Couldn't perform GRANT for role '{}' on '{}'", g.principalName, objectName,  e);
                throw e;
            } finally {
                DBUtils.quietClose(stmt);
            }
        }
    }

    public static <T> Optional<T> read(ResultSet rs, String label, Class<T> type) throws SQLException {
        T value = rs.getObject(label, type);
        // wasNull is checked after getObject, so a SQL NULL gives empty.
        return rs.wasNull() ? Optional.empty() : Optional.of(value);
    }

    public static Integer getSqlType(DataType dataType) {
        // Any DataType not in DATA_TYPE_MAP throws UnsupportedOperationException.
        Integer sqlType = DATA_TYPE_MAP.get(dataType);
        if (null == sqlType) {
            throw new UnsupportedOperationException(dataType + " is not supported.");
        }
        return sqlType;
    }

    /**
     * Attempts to extract the first causal chain SQLException from a Throwable object.
     */
    public static Optional<SQLException> extractFirstSqlCause(Throwable ex) {
        // Setup some tracking so we avoid cycles in causal chains
        Set<Throwable> visited = new HashSet<>();
        Throwable cause = ex;
        // Throwable keeps identity equality, so visited stops a cause chain that loops back on
        // itself. The outermost SQLException is returned.
        while (cause != null && !visited.contains(cause)) {
            visited.add(cause);
            if (cause instanceof SQLException) {
                return Optional.of((SQLException) cause);
            }
            cause = cause.getCause();
        }
        return Optional.empty();
    }
}
