/*
 * Base for authentication connect plugin types. The superclass adds the selector flag to the
 * option's property list, and a field also keeps it to answer getSelectorProperty. The category
 * returned is ORACLE_AUTHENTICATION.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectPluginCategory;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectPluginType;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.FlagProperty;

/**
 * Add-ins implement this type for supporting extra connection options.
 */
public abstract class AuthenticationPluginType extends AbstractConnectOptionType implements ConnectPluginType {

	protected final FlagProperty selector;

	protected AuthenticationPluginType(FlagProperty selector) {
		super(selector);
		this.selector = selector;
	}

	@Override
	public ConnectPluginCategory getAddinCategory() {
		return ConnectPluginCategory.ORACLE_AUTHENTICATION;
	}

	@Override
	public FlagProperty getSelectorProperty() {
		return selector;
	}

}
