// Stand-in for the database driver's oracle.sql.CharacterSet: character set conversions.
package oracle.sql;

import java.nio.charset.StandardCharsets;

public class CharacterSet {
    private CharacterSet() {
    }

    /** The AL32UTF8 (UTF-8) bytes of a string. */
    public static byte[] stringToAL32UTF8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
