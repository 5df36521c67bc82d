/*
 * Provider factory that reports ConnectorType as its type and FEATURE as its role, and builds a
 * new CloudWalletConnectorType on each create call without reading the context.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorType;
import oracle.dbtools.raptor.newscriptrunner.util.container.ProviderFactory;

public class CloudWalletConnectorTypeFactory implements ProviderFactory<ConnectorType> {
    @Override
    public Class<ConnectorType> getType() {
        return ConnectorType.class;
    }

    @Override
    public ProviderFactory.Role getRole() {
        return ProviderFactory.Role.FEATURE;
    }

    @Override
    public ConnectorType create(CreateContext context) {
        return new CloudWalletConnectorType();
    }
}
