/*
 * Connector type selected by the SOCKS flag, short name S. It inherits the cloud wallet behaviour,
 * adds the SOCKSPROXY property, and creates SocksProxyConnector instances.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorArgs;

/**
 * Connector type for cloud wallet connections made through a socks proxy. 
 */
public class SocksProxyConnectorType extends CloudWalletConnectorType {

	private static final String NAME = "SOCKS";
	private static final String SHORT_NAME = "S";
	
	public SocksProxyConnectorType() {
		super(createSelectorProperty(NAME,SHORT_NAME));
		addProperty(SocksProxyProperty.SOCKSPROXY);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public String getShortName() {
		return SHORT_NAME;
	}
	
	@Override
	public SocksProxyConnector createConnectorImpl(ConnectorArgs args) {
		return new SocksProxyConnector(args);
	}

}
