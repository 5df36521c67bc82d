/*
 * An OracleConnector that turns off default row-prefetch setup, so prepareConnection skips
 * setDefaultRowPrefetch for these connections.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorArgs;

public class OracleRestConnector extends OracleConnector {

	public OracleRestConnector(ConnectorArgs args) {
		super(args);
	}
	
	@Override
	protected boolean supportsDefaultRowPrefetch() {
		return false;
	}
}
