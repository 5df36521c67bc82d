/*
 * Connect property SAVE with short name SA; matchesNull returns true.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.StringProperty;

public enum NameProperty implements StringProperty {
    SAVE;

    @Override
    public String getShortName() {
        return "SA";
    }

    @Override
    public boolean matchesNull() {
        return true;
    }
}
