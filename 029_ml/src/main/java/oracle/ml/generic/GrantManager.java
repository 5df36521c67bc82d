package oracle.ml.generic;

import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import oracle.json.util.Pair;

/**
 * Keeps the users of the Mongo API, their credentials and roles, in the tables MONGO_USERS and
 * MONGO_USER_ROLES of the connection's schema, and creates and drops schemas.
 */
public class GrantManager {
  private final Connection conn;

  /** A user as listed. */
  public static class GrantUser {
    public String userName;
    public byte[] userid;
    public String createdOn;
    public String description;
  }

  public GrantManager(Connection conn) {
    this.conn = conn;
  }

  private void ensureTables() throws SQLException {
    try (Statement s = conn.createStatement()) {
      s.execute("CREATE TABLE IF NOT EXISTS MONGO_USERS (USERID RAW(16) PRIMARY KEY, "
          + "USER_NAME VARCHAR2(128) NOT NULL UNIQUE, DESCRIPTION VARCHAR2(4000), "
          + "CREATED_ON VARCHAR2(40), CRED_TYPE VARCHAR2(30), CREDENTIAL VARCHAR2(4000))");
      s.execute("CREATE TABLE IF NOT EXISTS MONGO_USER_ROLES (USERID RAW(16) NOT NULL, "
          + "DB_NAME VARCHAR2(128) NOT NULL, ROLE_NAME VARCHAR2(128) NOT NULL)");
    }
  }

  private static byte[] newId() {
    UUID u = UUID.randomUUID();
    return ByteBuffer.allocate(16).putLong(u.getMostSignificantBits())
        .putLong(u.getLeastSignificantBits()).array();
  }

  public byte[] createUser(String userName, String description) throws SQLException {
    ensureTables();
    byte[] id = newId();
    try (PreparedStatement ps = conn.prepareStatement("INSERT INTO MONGO_USERS (USERID, USER_NAME, "
        + "DESCRIPTION, CREATED_ON) VALUES (?, ?, ?, ?)")) {
      ps.setBytes(1, id);
      ps.setString(2, userName);
      ps.setString(3, description);
      ps.setString(4, java.time.Instant.now().toString());
      ps.executeUpdate();
    }
    return id;
  }

  /** Drops the user and its roles; returns its id, null when there is no such user. */
  public byte[] dropUser(String userName) throws SQLException {
    byte[] id = getCredential(userName, null).getSecond();
    if (id != null) {
      update("DELETE FROM MONGO_USER_ROLES WHERE USERID = ?", id);
      update("DELETE FROM MONGO_USERS WHERE USERID = ?", id);
    }
    return id;
  }

  private void update(String sql, Object... binds) throws SQLException {
    try (PreparedStatement ps = conn.prepareStatement(sql)) {
      for (int i = 0; i < binds.length; i++) {
        ps.setObject(i + 1, binds[i]);
      }
      ps.executeUpdate();
    }
  }

  public void setCredential(byte[] userid, String credType, String credential) throws SQLException {
    ensureTables();
    update("UPDATE MONGO_USERS SET CRED_TYPE = ?, CREDENTIAL = ? WHERE USERID = ?",
        credType, credential, userid);
  }

  /** The credential of the type (any type when null) and the user's id; nulls for no user. */
  public Pair<String, byte[]> getCredential(String userName, String credType) throws SQLException {
    ensureTables();
    try (PreparedStatement ps = conn.prepareStatement(
        "SELECT CREDENTIAL, CRED_TYPE, USERID FROM MONGO_USERS WHERE USER_NAME = ?")) {
      ps.setString(1, userName);
      try (ResultSet rs = ps.executeQuery()) {
        if (!rs.next()) {
          return new Pair<>(null, null);
        }
        boolean typeMatches = credType == null || credType.equals(rs.getString(2));
        return new Pair<>(typeMatches ? rs.getString(1) : null, rs.getBytes(3));
      }
    }
  }

  /** The user's roles as (database, role). */
  public List<Pair<String, String>> getRoles(byte[] userid) throws SQLException {
    ensureTables();
    List<Pair<String, String>> roles = new ArrayList<>();
    try (PreparedStatement ps = conn.prepareStatement(
        "SELECT DB_NAME, ROLE_NAME FROM MONGO_USER_ROLES WHERE USERID = ? ORDER BY DB_NAME, ROLE_NAME")) {
      ps.setBytes(1, userid);
      try (ResultSet rs = ps.executeQuery()) {
        while (rs.next()) {
          roles.add(new Pair<>(rs.getString(1), rs.getString(2)));
        }
      }
    }
    return roles;
  }

  /** Grants roles given as "role" or "db.role" (the schema's own database when none). */
  public void grantRoles(byte[] userid, List<String> roles) throws SQLException {
    ensureTables();
    for (String role : roles) {
      int dot = role.indexOf('.');
      update("INSERT INTO MONGO_USER_ROLES (USERID, DB_NAME, ROLE_NAME) VALUES (?, ?, ?)", userid,
          dot < 0 ? conn.getSchema().toLowerCase() : role.substring(0, dot), role.substring(dot + 1));
    }
  }

  public void revokeRoles(byte[] userid, List<String> roles) throws SQLException {
    ensureTables();
    for (String role : roles) {
      int dot = role.indexOf('.');
      update("DELETE FROM MONGO_USER_ROLES WHERE USERID = ? AND DB_NAME = ? AND ROLE_NAME = ?", userid,
          dot < 0 ? conn.getSchema().toLowerCase() : role.substring(0, dot), role.substring(dot + 1));
    }
  }

  public List<GrantUser> listUsers() throws SQLException {
    ensureTables();
    List<GrantUser> users = new ArrayList<>();
    try (Statement s = conn.createStatement(); ResultSet rs = s.executeQuery(
        "SELECT USER_NAME, USERID, CREATED_ON, DESCRIPTION FROM MONGO_USERS ORDER BY USER_NAME")) {
      while (rs.next()) {
        GrantUser u = new GrantUser();
        u.userName = rs.getString(1);
        u.userid = rs.getBytes(2);
        u.createdOn = rs.getString(3);
        u.description = rs.getString(4);
        users.add(u);
      }
    }
    return users;
  }

  public void dropAllUsers() throws SQLException {
    ensureTables();
    update("DELETE FROM MONGO_USER_ROLES");
    update("DELETE FROM MONGO_USERS");
  }

  private static String quote(String id) {
    return "\"" + id.replace("\"", "\"\"") + "\"";
  }

  /** Creates the schema (a user without password); false when it exists. */
  public boolean createSchema(String schema) throws SQLException {
    try (Statement s = conn.createStatement()) {
      s.execute("CREATE USER " + quote(schema) + " NO AUTHENTICATION");
      return true;
    } catch (SQLException e) {
      if (e.getErrorCode() == 1920) { // ORA-01920: user name conflicts with another user or role
        return false;
      }
      throw e;
    }
  }

  /** Drops the schema and its objects; false when there is none. */
  public boolean dropSchema(String schema) throws SQLException {
    try (Statement s = conn.createStatement()) {
      s.execute("DROP USER " + quote(schema) + " CASCADE");
      return true;
    } catch (SQLException e) {
      if (e.getErrorCode() == 1918) { // ORA-01918: user does not exist
        return false;
      }
      throw e;
    }
  }
}
