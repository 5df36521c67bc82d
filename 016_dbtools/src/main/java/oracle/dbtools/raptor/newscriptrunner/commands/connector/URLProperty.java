/*
 * Connect option holding the connection URL, whose matchesNull returns true.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.StringProperty;

public enum URLProperty implements StringProperty {
    URL;

    @Override
    public boolean matchesNull( ) {
        return true;
    }

}
