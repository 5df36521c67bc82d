/*
 * Reads the database URL and one password from the configuration once, loads the Oracle JDBC
 * driver, and opens a new JDBC connection on each call. Only the user name differs between
 * connections, and each connection is recorded in the request log with the user it was opened for.
 */
package oracle.ml;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Opens the database connections of the sessions: one per database user, through the JDBC URL of
 * the setting "mongo.db.url" with the password of "mongo.db.password".
 */
public class MongoConnectionManager {
  private final String url;
  private final String password;

  public MongoConnectionManager(MongoConfiguration conf) {
    this.url = conf.get("mongo.db.url", "jdbc:oracle:thin:@//localhost:1521/MONGO");
    this.password = conf.getPassword("mongo.db.password");
    try {
      // Registers the driver of jdbc:oracle: URLs with DriverManager.
      Class.forName("oracle.jdbc.OracleDriver");
    } catch (ClassNotFoundException e) {
      // Without the driver class the manager cannot be built, so the checked exception is rethrown
      // unchecked.
      throw new IllegalStateException(e);
    }
  }

  public Connection getConnection(String user, MongoAccessLog.RequestLog log) throws SQLException {
    // The caller owns the returned connection and must close it; getDatabaseNames does this with
    // try-with-resources.
    Connection conn = DriverManager.getConnection(url, user, password);
    if (log != null) {
      log.write("user", user);
    }
    return conn;
  }
}
