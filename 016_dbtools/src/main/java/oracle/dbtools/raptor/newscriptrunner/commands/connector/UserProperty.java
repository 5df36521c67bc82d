/*
 * Connect option holding the user name, with short name U and matchesNull returning true.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.StringProperty;

public enum UserProperty implements StringProperty {
    USER;

    @Override
    public String getShortName( ) {
        return "U";
    }

    @Override
    public boolean matchesNull( ) {
        return true;
    }

}
