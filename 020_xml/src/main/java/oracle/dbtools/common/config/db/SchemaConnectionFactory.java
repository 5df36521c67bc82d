package oracle.dbtools.common.config.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Set;

import oracle.dbtools.common.di.Services;
import oracle.dbtools.common.jdbc.provider.ConnectionSchemaType;
import oracle.dbtools.plugin.api.types.TypeQualifier;

/**
 * Opens the connections a scope (a request) needs.
 */
public interface SchemaConnectionFactory {
	/**
	 * @param constraints what the connection must be, e.g. qualified by a name
	 * @return a connection, or <code>null</code> when this factory has none of that kind
	 */
	Connection inject(Services.Builder scope, ConnectionSchemaType type, Set<TypeQualifier<Connection>> constraints)
			throws SQLException;
}
