// Stand-in for oracle.json.util.HashFuncs: random bytes for generated names.
package oracle.json.util;

import java.security.SecureRandom;

public class HashFuncs {
  private final SecureRandom random = new SecureRandom();

  /** 16 random bytes. */
  public byte[] getRandom() {
    byte[] b = new byte[16];
    random.nextBytes(b);
    return b;
  }
}
