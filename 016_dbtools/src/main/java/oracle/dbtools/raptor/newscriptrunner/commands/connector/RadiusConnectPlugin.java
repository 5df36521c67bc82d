/*
 * Authentication plugin whose only contribution is a connection property that names RADIUS as the
 * Oracle Net authentication service.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import java.util.Properties;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorArgs;

/** 
 * Implementation of {@link ConnectPlugin}
 * for <code>RADIUS</code> authentication.
 */
public class RadiusConnectPlugin extends AbstractConnectPlugin {
	
	public RadiusConnectPlugin(ConnectorArgs args) {
		super(args);
	}

	@Override
	public Properties getAdditionalProperties() {
		// A new Properties object is built on every call, so a caller changing the result does not
		// affect later calls.
		Properties filteredProps =  new Properties();
		filteredProps.put("oracle.net.authentication_services", "RADIUS");
		return filteredProps;
	}

}
