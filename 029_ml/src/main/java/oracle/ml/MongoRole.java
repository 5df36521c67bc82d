/*
 * Pairs a database name with a role name; both are fixed when the object is built.
 */
package oracle.ml;

/**
 * A role granted to a user in a database.
 */
public class MongoRole {
  final String db;
  final String role;

  public MongoRole(String db, String role) {
    this.db = db;
    this.role = role;
  }
}
