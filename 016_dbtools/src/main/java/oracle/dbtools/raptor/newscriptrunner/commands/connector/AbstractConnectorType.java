/*
 * Base for connector types. It builds on the option-type property list and lets connect plugin
 * types register with it. The reported property list joins its own properties with those of every
 * registered plugin, and disconnection defaults to a DefaultDisconnector on the given connection.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectPluginType;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorType;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.Disconnector;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.DisconnectorArgs;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.FlagProperty;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.Property;

public abstract class AbstractConnectorType extends AbstractConnectOptionType implements ConnectorType {

	protected final List<ConnectPluginType> plugins = new ArrayList<>();

	/**
	 * Create a connection type
	 */
	protected AbstractConnectorType(FlagProperty selector) {
		super(selector);
	}

	@Override
    public Disconnector createDisconnector(DisconnectorArgs args) {
    	return new DefaultDisconnector(args.getConnection());
	}

    @Override
    public void registerConnectPlugin(ConnectPluginType type) {
    	plugins.add(type);
    }

	@Override
	public List<Property<?>> getProperties() {
		// A new, modifiable list is built on every call, with the type's own properties first and
		// then each plugin's properties in registration order. Plugins registered later are
		// therefore included.
		List<Property<?>> properties = new ArrayList<>(super.getProperties());
		plugins.forEach(p -> properties.addAll(p.getProperties()));
		return properties;
	}

    /**
     * A sub class overrides this to specify that the selector must be set.
     * 
     * The default for connections types a matching no selector is fine.
     */
    protected boolean isSelectorMandatory() {
    	return false;
    }

}
