/*
 * Base for connect plugins. It copies the property values and the connection-property consumer
 * from the connector arguments once, at construction, so subclasses read settings from properties
 * and report connection properties through propertyConsumer.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import java.util.function.BiConsumer;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectPlugin;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectionProperty;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorArgs;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.PropertyValues;

public abstract class AbstractConnectPlugin implements ConnectPlugin {

	protected final PropertyValues properties;
	protected final BiConsumer<ConnectionProperty,String> propertyConsumer;

	protected AbstractConnectPlugin(ConnectorArgs args) {
		properties = args.getPropertyValues();
		propertyConsumer = args.getPropertyConsumer();
	}

}
