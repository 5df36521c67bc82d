/*
 * A named connection mechanism that builds a Connector and a Disconnector from their args. Spec
 * parsing and plugin registration default to no-ops, and plugin support defaults to false.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connect;

public interface ConnectorType extends ConnectOptionType {
    default void parseConnectionSpec(ParseConnectionSpecArgs args) {}

    Connector createConnector(ConnectorArgs args);

    Disconnector createDisconnector(DisconnectorArgs args);

    default boolean supportsConnectPlugin(ConnectPluginType connectAddinType) {
        return false;
    }

    default void registerConnectPlugin(ConnectPluginType connectAddinType) {}
}
