/*
 * Provider factory that adds the third-party connector type as a FEATURE-role ConnectorType. Each
 * create call returns a new ThirdPartyConnectorType.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorType;
import oracle.dbtools.raptor.newscriptrunner.util.container.ProviderFactory;

public class ThirdPartyConnectorTypeFactory implements ProviderFactory<ConnectorType> {

	@Override
	public Class<ConnectorType> getType() {
		return ConnectorType.class;
	}

	@Override
	public Role getRole() {
		return Role.FEATURE;
	}

	@Override
	public ConnectorType create(CreateContext ctx) {
		return new ThirdPartyConnectorType();
	}	
}
