/*
 * A connect plugin type: its selector flag, its category and a ConnectPlugin factory.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connect;

public interface ConnectPluginType extends ConnectOptionType {
    FlagProperty getSelectorProperty();

    ConnectPlugin createConnectAddin(ConnectorArgs args);

    ConnectPluginCategory getAddinCategory();
}
