// Stand-in for the database driver's oracle.sql.Datum: a value held as the bytes of its database form.
package oracle.sql;

import java.nio.charset.StandardCharsets;

public abstract class Datum {
    private final byte[] bytes;

    protected Datum(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes == null ? null : bytes.clone();
    }

    public boolean isConvertibleTo(Class<?> cls) {
        return cls == String.class;
    }

    public String stringValue() {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        return stringValue();
    }
}
