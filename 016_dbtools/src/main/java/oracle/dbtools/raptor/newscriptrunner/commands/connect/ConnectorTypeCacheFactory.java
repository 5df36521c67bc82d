/*
 * Registers ConnectorTypeCache as a container service built from every ConnectorType and
 * ConnectPluginType feature provider. ConnectionContextFactory depends on this service.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connect;

import oracle.dbtools.raptor.newscriptrunner.util.container.ProviderFactory;

public class ConnectorTypeCacheFactory implements ProviderFactory<ConnectorTypeCache> {
    @Override
    public Class<ConnectorTypeCache> getType() {
        return ConnectorTypeCache.class;
    }

    @Override
    public Role getRole() {
        return Role.SERVICE;
    }

    @Override
    public ConnectorTypeCache create(CreateContext context) {
        return ConnectorTypeCacheProvider.of(context.getFeatureProviders(ConnectorType.class),
            context.getFeatureProviders(ConnectPluginType.class));
    }
}
