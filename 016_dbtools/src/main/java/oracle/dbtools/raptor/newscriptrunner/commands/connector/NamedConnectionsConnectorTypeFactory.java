package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorType;
import oracle.dbtools.raptor.newscriptrunner.util.container.ProviderFactory;

/**
 * Registers the named-connection connector type as a FEATURE provider; create returns a new
 * instance each time.
 */
public class NamedConnectionsConnectorTypeFactory implements ProviderFactory<ConnectorType> {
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
        return new NamedConnectionsConnectorType();
    }
}
