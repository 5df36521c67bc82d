/*
 * Connect property EDITION with short name ED; matchesNull returns true.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.StringProperty;

public enum EditionProperty implements StringProperty {
    EDITION;

    @Override
    public String getShortName() {
        return "ED";
    }

    @Override
    public boolean matchesNull() {
        return true;
    }
}
