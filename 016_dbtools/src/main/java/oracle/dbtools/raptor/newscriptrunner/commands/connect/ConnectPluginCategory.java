/*
 * Category a ConnectPluginType reports; Oracle authentication is the only one.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connect;

public enum ConnectPluginCategory {
    ORACLE_AUTHENTICATION
}
