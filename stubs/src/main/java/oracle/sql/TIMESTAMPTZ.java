// Stand-in for the database driver's oracle.sql.TIMESTAMPTZ: a TIMESTAMP WITH TIME ZONE value in its text form.
package oracle.sql;

import java.nio.charset.StandardCharsets;

public class TIMESTAMPTZ extends Datum {
    public TIMESTAMPTZ(String text) {
        super(text.getBytes(StandardCharsets.UTF_8));
    }
}
