/*
 * Connect property NAME with short name N; unlike the other properties shown here, matchesNull
 * returns false.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.StringProperty;

public enum NamedConnectionProperty implements StringProperty {
    NAME;

    @Override
    public String getShortName() {
        return "N";
    }

    @Override
    public boolean matchesNull() {
        return false;
    }
}
