/*
 * Splits a connection spec into optional credentials and a URL once, in the constructor, and keeps
 * one lazily opened connection for them. getConn loads the driver class if one was set, then
 * connects through DriverManager; setConn can supply or replace the connection.
 */
package oracle.dbtools.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * A connection by name and URL, with the user and password it may carry in front of the URL as
 * "[USERNAME=u,PASSWORD=p]url". The connection is opened on first use.
 */
public class ConnectionDetails {
	private final String name;
	private final String url;
	private final Properties credentials = new Properties();
	private String driver;
	private Connection conn;

	public ConnectionDetails(String spec) {
		this(null, spec);
	}

	public ConnectionDetails(String name, String spec) {
		String u = spec;
		if (u.startsWith("[") && u.indexOf(']') > 0) {
			// Keys are trimmed and lower-cased, and "username" becomes "user"; values are kept
			// untrimmed, so "[USERNAME=u, PASSWORD=p]url" gives user=u and password=p. Entries
			// without '=', or starting with it, are ignored.
			for (String kv : u.substring(1, u.indexOf(']')).split(",")) {
				int eq = kv.indexOf('=');
				if (eq > 0) {
					credentials.setProperty(kv.substring(0, eq).trim().toLowerCase().replace("username", "user"),
							kv.substring(eq + 1));
				}
			}
			// Everything after the first ']' is the URL.
			u = u.substring(u.indexOf(']') + 1);
		}
		this.name = name;
		this.url = u;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	/** The URL's kind: "jdbc:sub:" for JDBC URLs (e.g. "jdbc:oracle:thin:"), else the scheme with ':'. */
	public String getType() {
		// The -1 limit keeps empty trailing parts. For example, "jdbc:oracle:thin:@h:1/s" gives
		// "jdbc:oracle:thin:", "jdbc:h2:mem:" gives "jdbc:h2:", and a URL without ':' gives null.
		String[] p = url.split(":", -1);
		if (p.length > 2 && "jdbc".equals(p[0])) {
			return "jdbc".equals(p[0]) && p.length > 3 && "oracle".equals(p[1]) ? p[0] + ":" + p[1] + ":" + p[2] + ":"
					: p[0] + ":" + p[1] + ":";
		}
		return p.length > 1 ? p[0] + ":" : null;
	}

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	/** The connection, opened with the driver, URL and credentials when not yet open; null when it fails. */
	public Connection getConn() {
		if (conn == null) {
			try {
				if (driver != null) {
					Class.forName(driver);
				}
				// A failed connect or an unknown driver class leaves conn null, so the next call
				// tries again.
				conn = DriverManager.getConnection(url, credentials);
			} catch (SQLException | ClassNotFoundException e) {
				conn = null;
			}
		}
		return conn;
	}

	public void setConn(Connection conn) {
		this.conn = conn;
	}
}
