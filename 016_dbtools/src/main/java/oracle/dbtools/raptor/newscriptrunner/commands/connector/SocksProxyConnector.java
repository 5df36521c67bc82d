/*
 * Cloud-wallet connector that adds SOCKS proxy settings to the filtered connection properties
 * before the data source is configured. The settings come from the SOCKSPROXY property value.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import java.sql.SQLException;
import java.util.Properties;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorArgs;
import oracle.jdbc.datasource.OracleDataSource;

/**
 * OracleStandardFormConnector implementation for Socks connections
 */
public class SocksProxyConnector extends CloudWalletConnector {

	public SocksProxyConnector(ConnectorArgs args) {
		super(args);
	}
	
	@Override
	protected void configureDataSource(OracleDataSource datasource, String url, 
			Properties filteredProps) throws SQLException {
		// The value is null when SOCKSPROXY was absent or failed validation, and then
		// filteredProps is left unchanged.
		SocksProxyValue socksProxy = properties.getValueOf(SocksProxyProperty.SOCKSPROXY);
		if (socksProxy != null) {
			socksProxy.setSocksProperties(filteredProps);
		}
		// The proxy entries are added before the superclass call, so the superclass configuration
		// receives them in filteredProps.
		super.configureDataSource(datasource, url, filteredProps);
	}

}
