/*
 * Identifies one client session by a key made once, at construction, from its uuid bytes through
 * ByteArray.rawToHex.
 */
package oracle.ml;

import oracle.json.util.ByteArray;

/**
 * A logical client session, named by the "lsid" the driver sends with each command.
 */
public class MongoSession {
  private final String sessionKey;

  public MongoSession(byte[] uuid) {
    this.sessionKey = ByteArray.rawToHex(uuid);
  }

  public String getSessionKey() {
    return sessionKey;
  }
}
