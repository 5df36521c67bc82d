/*
 * Base for connectors. It passes the script runner context and the command from the connector
 * arguments to the connection processor superclass. It keeps the connection spec, the property
 * values and the connection-property consumer in final fields for subclasses, each read once in
 * the constructor.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import java.util.function.BiConsumer;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.AbstractConnectionProcessor;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectionProperty;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.Connector;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorArgs;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.PropertyValues;

public abstract class AbstractConnector extends AbstractConnectionProcessor implements Connector {

	protected final String connectionSpec;
	protected final PropertyValues properties;
	protected final BiConsumer<ConnectionProperty,String> propertyConsumer;

	protected AbstractConnector(ConnectorArgs args) {
		super(args.getScriptRunnerContext(), args.getCommand());
		connectionSpec = args.getConnectionSpec();
		properties = args.getPropertyValues();
		propertyConsumer = args.getPropertyConsumer();
	}

}
