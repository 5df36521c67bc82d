// Stand-in for the database driver's oracle.sql.NUMBER: a NUMBER value.
package oracle.sql;

import java.sql.SQLException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

/**
 * Bytes are the plain decimal text here; the driver's NUMBER keeps the database's binary number
 * format.
 */
public class NUMBER extends Datum {
    private final BigDecimal value;

    public NUMBER(BigDecimal value) {
        super(value.toPlainString().getBytes(StandardCharsets.UTF_8));
        this.value = value;
    }

    public BigDecimal bigDecimalValue() throws SQLException {
        return value;
    }
}
