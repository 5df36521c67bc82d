// Stand-in for the database driver's oracle.jdbc.OracleDriver. Takes "jdbc:oracle:thin:" URLs and
// opens a session of an H2 database in Oracle mode on this machine instead of the server.
//
// URL -> database: the service name (@//host:port/SERVICE, @tcps://host:port/SERVICE, @host:port/SERVICE, SERVICE_NAME= in a
// (DESCRIPTION=...)), else the SID (@host:port:SID, SID=), else the alias (@ALIAS). Host and port
// are not used. The database lives in memory for the life of the JVM, or in the folder named by
// the system property "oracle.jdbc.standin.dir" (file <dir>/<name>.mv.db).
//
// Users: as on the server a user owns the schema of its name and starts in it. The stand-in has
// no DBA tool, so a user is created (with the password given) on its first logon; later logons
// must give that password (else ORA-01017).
//
// Each database gets the server's dictionary views and built-in functions on its first logon (see
// driver.Dictionary).
package oracle.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import oracle.jdbc.driver.Dictionary;
import oracle.jdbc.driver.OracleErrors;
import oracle.jdbc.driver.PhysicalConnection;

public class OracleDriver implements Driver {
    public static final String PREFIX = "jdbc:oracle:thin:";
    public static final String DIR_PROPERTY = "oracle.jdbc.standin.dir";
    private static final String ADMIN = "STANDIN_ADMIN";
    private static final Pattern USER_PASS = Pattern.compile("([^/@]+)/([^@]*)@(.*)", Pattern.DOTALL);
    private static final Pattern DESCRIPTOR = Pattern.compile("(?i)\\((SERVICE_NAME|SID)\\s*=\\s*([^)\\s]+)\\s*\\)");

    static {
        try {
            DriverManager.registerDriver(new OracleDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    /** The name of the stand-in database a URL leads to. */
    public static String databaseName(String url) throws SQLException {
        String rest = url.substring(PREFIX.length()).trim();
        Matcher up = USER_PASS.matcher(rest);
        rest = up.matches() ? up.group(3) : rest.startsWith("@") ? rest.substring(1) : rest;
        String name = null;
        if (rest.startsWith("(")) {
            Matcher m = DESCRIPTOR.matcher(rest);
            while (m.find() && (name == null || m.group(1).equalsIgnoreCase("SERVICE_NAME"))) {
                name = m.group(2);
            }
        } else {
            rest = rest.replaceFirst("^(?i)(tcps?:)?//", "");
            int slash = rest.indexOf('/');
            if (slash >= 0) {
                name = rest.substring(slash + 1).split("[/:?]")[0];
            } else {
                String[] parts = rest.split(":");
                name = parts.length == 3 ? parts[2] : parts.length == 1 ? parts[0] : null;
            }
        }
        if (name == null || name.isEmpty()) {
            throw new SQLException("ORA-12514: no service or SID in " + url, "08006", 12514);
        }
        return name.replaceAll("[^A-Za-z0-9_]", "_");
    }

    private static String h2Url(String name) {
        String dir = System.getProperty(DIR_PROPERTY);
        String base = dir == null ? "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1" : "jdbc:h2:file:" + dir + "/" + name;
        return base + ";MODE=Oracle";
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        Properties props = info == null ? new Properties() : info;
        String user = props.getProperty("user");
        String password = props.getProperty("password", "");
        Matcher up = USER_PASS.matcher(url.substring(PREFIX.length()));
        if (up.matches()) {
            user = up.group(1);
            password = up.group(2);
        }
        if (user == null || user.isEmpty()) {
            throw new SQLException("ORA-01017: invalid username/password; logon denied", "72000", 1017);
        }
        user = user.startsWith("\"") ? user.replace("\"", "") : user.toUpperCase(Locale.ROOT);
        String name = databaseName(url);
        String h2Url = h2Url(name);
        createUserOnFirstLogon(h2Url, user, password);
        try {
            Connection h2 = org.h2.Driver.load().connect(h2Url, credentials(user, password));
            h2.setSchema(user);
            Dictionary.attach(h2);
            return new PhysicalConnection(h2, name, user);
        } catch (SQLException e) {
            throw OracleErrors.translate(e);
        }
    }

    private static Properties credentials(String user, String password) {
        Properties p = new Properties();
        p.setProperty("user", user);
        p.setProperty("password", password);
        return p;
    }

    private static synchronized void createUserOnFirstLogon(String h2Url, String user, String password)
            throws SQLException {
        try (Connection admin = org.h2.Driver.load().connect(h2Url, credentials(ADMIN, ""))) {
            Dictionary.install(admin, h2Url);
            try (PreparedStatement ps = admin.prepareStatement(
                    "SELECT COUNT(*) FROM INFORMATION_SCHEMA.USERS WHERE USER_NAME = ?")) {
                ps.setString(1, user);
                try (ResultSet rs = ps.executeQuery()) {
                    rs.next();
                    if (rs.getInt(1) > 0) {
                        return;
                    }
                }
            }
            String quoted = "\"" + user.replace("\"", "\"\"") + "\"";
            try (PreparedStatement ps = admin.prepareStatement("CREATE USER " + quoted + " PASSWORD ? ADMIN")) {
                ps.setString(1, password);
                ps.execute();
            }
            try (Statement st = admin.createStatement()) {
                st.execute("CREATE SCHEMA IF NOT EXISTS " + quoted + " AUTHORIZATION " + quoted);
            }
        }
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 23;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
