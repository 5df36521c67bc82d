/*
 * Built by ConnectorType.createConnector; connect opens a JDBC Connection.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connect;

import java.sql.Connection;

public interface Connector {
    Connection connect();
}
