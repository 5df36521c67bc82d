/*
 * Keys for values that connect code reports through a BiConsumer.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connect;

public enum ConnectionProperty {
    LAST_LOGIN_TIME,
    DEF_PRIVILEGE,
    DEF_CONNECT_IDENTIFIER,
    ERROR_MESSAGE
}
