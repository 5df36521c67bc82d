// Stand-in for the database driver's oracle.sql.TIMESTAMPLTZ: a TIMESTAMP WITH LOCAL TIME ZONE value in its text form.
package oracle.sql;

import java.nio.charset.StandardCharsets;

public class TIMESTAMPLTZ extends Datum {
    public TIMESTAMPLTZ(String text) {
        super(text.getBytes(StandardCharsets.UTF_8));
    }
}
