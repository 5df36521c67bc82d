/*
 * Registers ConnectionContext as a container service and builds a ConnectionContextProvider from
 * the container's ConnectorTypeCache and ScriptRunnerContext services.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connect;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.container.ProviderFactory;

public class ConnectionContextFactory implements ProviderFactory<ConnectionContext> {
    @Override
    public Class<ConnectionContext> getType() {
        return ConnectionContext.class;
    }

    @Override
    public Role getRole() {
        return Role.SERVICE;
    }

    @Override
    public ConnectionContext create(CreateContext context) {
        // The cache must already resolve here, because the provider's constructor reads every
        // property name from it to seed initial values.
        return new ConnectionContextProvider(
            context.getServiceProvider(ConnectorTypeCache.class),
            context.getServiceProvider(ScriptRunnerContext.class));
    }
}
