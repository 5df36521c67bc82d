/*
 * Provider factory that reports ConnectPluginType as its type and FEATURE as its role, and returns
 * a new KerberosConnectPluginType on each create call, ignoring the context.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectPluginType;
import oracle.dbtools.raptor.newscriptrunner.util.container.ProviderFactory;

public class KerberosConnectorTypeFactory implements ProviderFactory<ConnectPluginType> {
    @Override
    public Class<ConnectPluginType> getType() {
        return ConnectPluginType.class;
    }

    @Override
    public ProviderFactory.Role getRole() {
        return ProviderFactory.Role.FEATURE;
    }

    @Override
    public ConnectPluginType create(ProviderFactory.CreateContext context) {
        return new KerberosConnectPluginType();
    }
}
