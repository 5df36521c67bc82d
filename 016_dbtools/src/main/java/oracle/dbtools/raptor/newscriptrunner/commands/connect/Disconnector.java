/*
 * Ends one connection in the way its connector type requires.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connect;

public interface Disconnector {
    
    void disconnect();

}
