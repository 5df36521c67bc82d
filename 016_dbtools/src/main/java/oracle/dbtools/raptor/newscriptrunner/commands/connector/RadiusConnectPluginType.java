/*
 * Describes the RADIUS authentication option. Its selector flag is built from the same name and
 * short name that the getters return, and createConnectAddin returns a RadiusConnectPlugin.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectPlugin;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorArgs;

public class RadiusConnectPluginType extends AuthenticationPluginType {

	static final String NAME = "RADIUS";
	private static final String SHORT_NAME = "RAD";

	public RadiusConnectPluginType() {
		super(createSelectorProperty(NAME, SHORT_NAME, false));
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
	public ConnectPlugin createConnectAddin(ConnectorArgs args) {
		return new RadiusConnectPlugin(args);
	}

}
