/*
 * A connect plugin, made by ConnectPluginType, supplies extra Properties.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connect;

import java.util.Properties;

public interface ConnectPlugin {
    Properties getAdditionalProperties();
}
