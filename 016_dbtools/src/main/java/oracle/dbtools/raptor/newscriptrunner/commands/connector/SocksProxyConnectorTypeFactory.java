/*
 * Provider factory that registers the SOCKS connector type as a feature-role ConnectorType. Each
 * create call returns a new instance.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorType;
import oracle.dbtools.raptor.newscriptrunner.util.container.ProviderFactory;

public class SocksProxyConnectorTypeFactory implements ProviderFactory<ConnectorType> {

	@Override
	public Class<ConnectorType> getType() {
		return ConnectorType.class;
	}

	@Override
	public Role getRole() {
		return Role.FEATURE;
	}

	@Override
	public ConnectorType create(CreateContext context) {
		return new SocksProxyConnectorType();
	}

}
