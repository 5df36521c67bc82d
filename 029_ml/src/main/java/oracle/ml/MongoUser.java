/*
 * Holds one user's database, name and id, fixed at construction, plus a credential, description
 * and creation time filled in later through setters.
 */
package oracle.ml;

/**
 * A user of a database with the credential it authenticates with.
 */
public class MongoUser {
  /** The credential types, the SCRAM mechanisms; the first one is the default. */
  public static final String[] CRED_TYPES = {"SCRAM-SHA-256", "SCRAM-SHA-1"};

  final String db;
  final String userName;
  final byte[] userid;
  private String credential;
  private String description;
  /**
   * The value -1 marks a creation time that was never set.
   */
  private long createdOn = -1;

  public MongoUser(String db, String userName, byte[] userid) {
    this.db = db;
    this.userName = userName;
    this.userid = userid;
  }

  public void setCredential(String credential) {
    this.credential = credential;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setCreatedOn(long createdOn) {
    this.createdOn = createdOn;
  }
}
