/*
 * Provider factory that registers the RADIUS plugin type as a feature-role ConnectPluginType. Each
 * create call returns a new instance.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectPluginType;
import oracle.dbtools.raptor.newscriptrunner.util.container.ProviderFactory;

public class RadiusConnectorTypeFactory implements ProviderFactory<ConnectPluginType> {

	@Override
	public Class<ConnectPluginType> getType() {
		return ConnectPluginType.class;
	}

	@Override
	public Role getRole() {
		return Role.FEATURE;
	}

	@Override
	public ConnectPluginType create(CreateContext context) {
		return new RadiusConnectPluginType();
	}

}
