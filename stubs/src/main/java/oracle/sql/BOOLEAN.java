// Stand-in for the database driver's oracle.sql.BOOLEAN: a BOOLEAN value.
package oracle.sql;

import java.sql.SQLException;
import java.nio.charset.StandardCharsets;

public class BOOLEAN extends Datum {
    private final Boolean value;

    public BOOLEAN(Boolean value) {
        super(String.valueOf(value).getBytes(StandardCharsets.UTF_8));
        this.value = value;
    }

    public Object toJdbc() throws SQLException {
        return value;
    }
}
