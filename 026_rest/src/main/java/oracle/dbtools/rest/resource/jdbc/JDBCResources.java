package oracle.dbtools.rest.resource.jdbc;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.stmt.jdbc.BindableCall;
import oracle.dbtools.common.stmt.jdbc.BindableCallResults;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;

/**
 * Runs handlers' PL/SQL over JDBC.
 */
public interface JDBCResources {
	/**
	 * @return the handler's source prepared as a call, its in binds set from the request
	 */
	BindableCall call(ResourceGeneratorMetadata metadata, HttpServletRequest request) throws SQLException;

	/**
	 * @return the values of the handler's out parameters
	 */
	JDBCResourcesProvider.CallResults outboundParameters(ResourceGeneratorMetadata metadata, BindableCallResults results)
			throws SQLException;
}
