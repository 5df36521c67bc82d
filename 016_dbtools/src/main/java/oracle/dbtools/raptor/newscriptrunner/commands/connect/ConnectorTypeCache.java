/*
 * Lookup of registered connector types, connect plugin types and their properties by name, plus
 * help containers.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connect;

import java.util.Collection;
import java.util.Set;

import oracle.dbtools.raptor.newscriptrunner.util.help.HelpContainer;

public interface ConnectorTypeCache {
    Set<String> getConnectorTypeNames();

    ConnectorType getConnectorType(String name);

    Collection<ConnectorType> getConnectorTypes();

    Set<String> getConnectAddinTypeNames();

    ConnectPluginType getConnectAddinType(String name);

    Collection<ConnectPluginType> getConnectAddinTypes();

    /**
     * ConnectionContextProvider seeds its values from these names and resolves options through
     * getProperty, treating a null result as an unknown option.
     */
    Set<String> getPropertyNames();

    <T> Property<T> getProperty(String name);

    Collection<Property<?>> getProperties();

    Collection<HelpContainer> getHelpContainers();

    boolean isFlagProperty(String name);

    boolean isValueProperty(String name);
}
