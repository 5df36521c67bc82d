// Part of the database stand-in (oracle.jdbc driver over H2): the server's built-in functions that the
// jobs call and H2 lacks, as Java methods that H2 calls (aliases made by Dictionary); the answers come
// from the session (H2 passes its connection) and H2's state.
//
// SYS_CONTEXT('USERENV', ...): the container is the database (CON_NAME its service or SID name, CON_ID
// 0 as for a database without containers), the session's user and schema, the client info the session
// set (DBMS_APPLICATION_INFO.SET_CLIENT_INFO); not a cloud service.
// DBMS_METADATA: GET_DDL gives H2's own CREATE statement of the object (and, for a table, its
// constraints) as H2's SCRIPT writes it; SET_TRANSFORM_PARAM keeps a setting in the session (a session
// variable); SQLTERMINATOR ends each statement with ';'.
package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public final class Functions {
    private Functions() {
    }

    private static String query(Connection c, String sql, String... binds) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < binds.length; i++) {
                ps.setString(i + 1, binds[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    public static String sysContext(Connection c, String namespace, String parameter) throws SQLException {
        if (!"USERENV".equalsIgnoreCase(namespace)) {
            return null;
        }
        switch (parameter.toUpperCase(Locale.ROOT)) {
            case "CON_NAME":
                return query(c, "SELECT DATABASE()");
            case "CON_ID":
                return "0";
            case "SESSION_USER":
            case "CURRENT_USER":
                return query(c, "SELECT CURRENT_USER");
            case "CURRENT_SCHEMA":
                return query(c, "SELECT CURRENT_SCHEMA");
            case "CLIENT_INFO":
                return query(c, "SELECT @CLIENT_INFO");
            case "CLOUD_SERVICE":
                return null;
            default:
                throw new SQLException("ORA-02003: invalid USERENV parameter", "42000", 2003);
        }
    }

    public static LocalDateTime sysExtractUtc(OffsetDateTime t) {
        return t == null ? null : t.withOffsetSameInstant(ZoneOffset.UTC).toLocalDateTime();
    }

    /** The time zone of the machine the database runs on. */
    public static String dbTimeZone() {
        return offset(TimeZone.getDefault().toZoneId());
    }

    /** The session's time zone (H2's setting TIME ZONE). */
    public static String sessionTimeZone(Connection c) throws SQLException {
        return query(c, "SELECT SETTING_VALUE FROM INFORMATION_SCHEMA.SETTINGS WHERE SETTING_NAME = 'TIME ZONE'");
    }

    /** The offset from UTC, now, of a time zone given by region name or offset. */
    public static String tzOffset(String zone) {
        return zone == null ? null : offset(ZoneId.of(zone.trim()));
    }

    private static String offset(ZoneId zone) {
        int seconds = zone.getRules().getOffset(Instant.now()).getTotalSeconds();
        return String.format("%s%02d:%02d", seconds < 0 ? "-" : "+", Math.abs(seconds) / 3600, Math.abs(seconds) / 60 % 60);
    }

    /** DBMS_APPLICATION_INFO.SET_CLIENT_INFO: kept in the session, read by SYS_CONTEXT('USERENV', 'CLIENT_INFO'). */
    public static void setClientInfo(Connection c, String info) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement("SET @CLIENT_INFO = ?")) {
            ps.setString(1, info);
            ps.execute();
        }
    }

    /** The handle of the session's transform settings. */
    public static int sessionTransform() {
        return 0;
    }

    public static void setTransformParam(Connection c, Integer handle, String name, String value) throws SQLException {
        if (name == null || !name.matches("[A-Za-z_]+")) {
            throw new SQLException("ORA-31600: invalid input value " + name + " for parameter NAME", "99999", 31600);
        }
        try (PreparedStatement ps = c.prepareStatement("SET @DBMS_METADATA_" + name.toUpperCase(Locale.ROOT) + " = ?")) {
            ps.setString(1, value);
            ps.execute();
        }
    }

    public static String getDdl(Connection c, String type, String name, String schema) throws SQLException {
        String owner = schema != null ? schema : query(c, "SELECT CURRENT_USER");
        String kind = type.replace('_', ' ').toUpperCase(Locale.ROOT);
        Pattern statement = Pattern.compile("(?s)(CREATE|ALTER)( [A-Z]+)*? "
                + Pattern.quote(kind + " " + quote(owner) + "." + quote(name)) + "[ (].*");
        boolean terminator = "TRUE".equalsIgnoreCase(query(c, "SELECT @DBMS_METADATA_SQLTERMINATOR"));
        StringBuilder ddl = new StringBuilder();
        try (PreparedStatement ps = c.prepareStatement("SCRIPT NODATA NOPASSWORDS NOSETTINGS SCHEMA " + quote(owner));
                ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                String s = rs.getString(1);
                if (statement.matcher(s).matches()) {
                    s = s.endsWith(";") ? s.substring(0, s.length() - 1) : s;
                    ddl.append(ddl.length() == 0 ? "" : "\n").append(s).append(terminator ? ";" : "");
                }
            }
        }
        if (ddl.length() == 0) {
            throw new SQLException("ORA-31603: object \"" + name + "\" of type " + type + " not found in schema \"" + owner + "\"",
                    "99999", 31603);
        }
        return ddl.toString();
    }

    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
