// Stand-in for the database driver's oracle.sql.TIMESTAMP: a TIMESTAMP value in its text form.
package oracle.sql;

import java.nio.charset.StandardCharsets;

public class TIMESTAMP extends Datum {
    public TIMESTAMP(String text) {
        super(text.getBytes(StandardCharsets.UTF_8));
    }
}
