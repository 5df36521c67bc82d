/*
 * Connect state of a session: property values for the whole context, plus the current connector
 * type, connection spec, property values and command, each replaced by its setter.
 * cloneCurrentConnection opens a new connection from that current state and reports properties or
 * errors through the given consumer.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connect;

import java.sql.Connection;
import java.util.function.BiConsumer;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;

public interface ConnectionContext {
    PropertyValues getContextPropertyValues();

    ConnectorType getCurrentConnectorType();

    String getCurrentConnectionSpec();

    PropertyValues getCurrentPropertyValues();

    ISQLCommand getCurrentCommand();

    void setCurrentConnectorType(ConnectorType connectorType);

    void setCurrentConnectionSpec(String connectionSpec);

    void setCurrentPropertyValues(PropertyValues propertyValues);

    void setCurrentCommand(ISQLCommand command);

    Connection cloneCurrentConnection(BiConsumer<ConnectionProperty, String> propertyConsumer);
}
