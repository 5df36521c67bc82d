// Stand-in for the database driver's oracle.sql.RAW: binary data (RAW columns), shown as hex.
package oracle.sql;

import java.nio.charset.StandardCharsets;

public class RAW extends Datum {
    public RAW(byte[] bytes) {
        super(bytes);
    }

    /** Accepts a byte[] as is, or a String (its UTF-8 bytes). */
    public static RAW newRAW(Object obj) {
        if (obj == null || obj instanceof byte[]) {
            return new RAW((byte[]) obj);
        }
        if (obj instanceof String) {
            return new RAW(((String) obj).getBytes(StandardCharsets.UTF_8));
        }
        throw new IllegalArgumentException("Cannot make RAW from " + obj.getClass().getName());
    }

    @Override
    public String stringValue() {
        byte[] b = getBytes();
        if (b == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b) {
            sb.append(String.format("%02X", x));
        }
        return sb.toString();
    }
}
