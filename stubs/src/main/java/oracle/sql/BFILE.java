// Stand-in for the database driver's oracle.sql.BFILE: a locator of a file in a database directory.
package oracle.sql;

import java.sql.SQLException;
import java.nio.charset.StandardCharsets;

public class BFILE extends Datum {
    private final String dirAlias;
    private final String name;

    public BFILE(String dirAlias, String name) {
        // The bytes here are the UTF-8 text dirAlias/name, whereas the driver's BFILE holds a
        // binary locator.
        super((dirAlias + "/" + name).getBytes(StandardCharsets.UTF_8));
        this.dirAlias = dirAlias;
        this.name = name;
    }

    public String getDirAlias() throws SQLException {
        return dirAlias;
    }

    public String getName() throws SQLException {
        return name;
    }
}
