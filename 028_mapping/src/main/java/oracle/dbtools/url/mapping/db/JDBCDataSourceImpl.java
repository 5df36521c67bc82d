/*
 * Hands out JDBC connections and credential checks for individual schemas on top of one base pool
 * target. Both connection and authenticate first check, when the pool has a HostContext, that the
 * host-to-service-name file in the config root still maps the host to this pool's service. They
 * then derive a schema-specific ORDS target through pool.modify(). Pool failures during connection
 * are turned into SchemaNotAvailableException by asSQLException. schemas() reads schema names with
 * a primary query and reruns a broader query if that one fails.
 */
package oracle.dbtools.url.mapping.db;

import java.io.IOException;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import oracle.dbtools.common.config.db.HostsToServiceName;
import oracle.dbtools.common.errors.ServiceUnavailableError;
import oracle.dbtools.common.jdbc.ConnectionPoolException;
import oracle.dbtools.common.jdbc.auth.JDBCAuthenticatedSchemas;
import oracle.dbtools.common.pools.DataSourceTarget;
import oracle.dbtools.common.pools.SchemaType;
import oracle.dbtools.plugin.api.conf.HostContext;
import oracle.dbtools.plugin.api.jdbc.ConnectionNotAvailableReason;
import oracle.dbtools.plugin.api.jdbc.DatabaseNotAvailableException;
import oracle.dbtools.plugin.api.jdbc.JDBCDataSource;
import oracle.dbtools.plugin.api.jdbc.SchemaNotAvailableException;
import oracle.dbtools.url.mapping.URLMappingMessages;

/**
 * {@link JDBCDataSource} implementation.
 * 
 */
public class JDBCDataSourceImpl implements JDBCDataSource {

	/**
	 * Base target that every per-schema target is derived from; it also supplies the host context,
	 * the service id and the log.
	 */
	private final DataSourceTarget pool;
	/**
	 * Used only by authenticate, which throws IllegalStateException when this is null.
	 */
	private final JDBCAuthenticatedSchemas authenticatedSchemas;

	/**
	 * Primary query: the distinct schema names whose schema_type is ORDS or BOTH.
	 */
	private static final String ORDS_ENABLED_SCHEMAS_QUERY = "select distinct(workspace_identifier) schema_name from ords_metadata.unified_pool_config "
			+ "where schema_type = 'ORDS' or schema_type = 'BOTH'";

	/**
	 * Fallback query with no schema_type filter, run only when the primary query throws
	 * SQLException.
	 */
	private static final String ORDS_ENABLED_SCHEMAS_FAILOVER_QUERY = "select distinct(workspace_identifier) schema_name from ords_metadata.pool_config";

	public JDBCDataSourceImpl(DataSourceTarget pool, JDBCAuthenticatedSchemas authenticatedSchemas) {
		this.pool = pool;
		this.authenticatedSchemas = authenticatedSchemas;
	}

	/**
	 * The host check runs only when a HostContext exists. A failed check throws
	 * DatabaseNotAvailableException directly, outside the ConnectionPoolException handling.
	 */
	public Connection connection(String schema) throws SQLException {
		try {
			if(hostContext() != null){
				if(!validHost()){
					throw new DatabaseNotAvailableException(hostContext().host(), ConnectionNotAvailableReason.NOT_AUTHORIZED_OR_NOT_FOUND, null);
				}
			}
			DataSourceTarget schemaTarget = pool.modify().schemaType(SchemaType.ORDS).schema(schema).build();
			return schemaTarget.getConnection();
		} catch (ConnectionPoolException e) {
			throw asSQLException(schema, e);
		}
	}
	
	/**
	 * Maps pool errors to reasons. Does-not-exist, PROXY_FORBIDDEN and PROXY_NOT_AUTHORIZED give
	 * NOT_AUTHORIZED_OR_NOT_FOUND. Otherwise stale metadata gives SERVER_REJECTED_CONNECTION, and
	 * anything else gives CLIENT_COULD_NOT_ESTABLISH_CONNECTION. It returns the exception so that
	 * the caller throws it.
	 */
	private SQLException asSQLException(String schema, ConnectionPoolException e) throws SchemaNotAvailableException {
		ServiceUnavailableError error = e.error();
		if (error.isDoesNotExist() || error == ServiceUnavailableError.PROXY_FORBIDDEN || error == ServiceUnavailableError.PROXY_NOT_AUTHORIZED) {
			return new SchemaNotAvailableException(schema, ConnectionNotAvailableReason.NOT_AUTHORIZED_OR_NOT_FOUND, e);
		} else {
			if (error.mayHaveStaleMetadata()) {
				return new SchemaNotAvailableException(schema, ConnectionNotAvailableReason.SERVER_REJECTED_CONNECTION, e);
			} else {
				return new SchemaNotAvailableException(schema, ConnectionNotAvailableReason.CLIENT_COULD_NOT_ESTABLISH_CONNECTION, e);
			}
		}
	}

	public Iterable<String> schemas() throws SQLException {
		// LinkedHashSet keeps the first-seen order of names and drops duplicates across rows.
		Set<String> schemas = new LinkedHashSet<>();
		try (Connection conn = pool.getConnection()) {
			try(PreparedStatement stmt = conn.prepareStatement(ORDS_ENABLED_SCHEMAS_QUERY); ResultSet rs = stmt.executeQuery()){
				while(rs.next()){
					String schemaName = rs.getString(1);
					schemas.add(schemaName);
				}
			} catch (SQLException e) { // Fall back to the pool_config query
				// Only the primary query's SQLException leads here. Names added before that
				// failure stay in the set, and a failure of this query propagates to the caller.
				// The connection is closed after both attempts.
				try (PreparedStatement stmt = conn.prepareStatement(ORDS_ENABLED_SCHEMAS_FAILOVER_QUERY); ResultSet rs = stmt.executeQuery()){
					while(rs.next()){
						String schemaName = rs.getString(1);
						schemas.add(schemaName);
					}
				}
			}
		}
		// Empty when neither query yields a row.
		return schemas;
	}

	/**
	 * A host mismatch returns false rather than throwing; a missing authenticatedSchemas throws
	 * IllegalStateException before any host check.
	 */
	@Override
	public boolean authenticate(String username, char[] password) {
		if (authenticatedSchemas == null) {
			throw new IllegalStateException();
		}
		if (hostContext() != null) {// Context might not be available
			if (!validHost()) {
				return false;
			}
		}
		// Answers every NameCallback with the username and every PasswordCallback with the given
		// password array. Other callback types are ignored.
		CallbackHandler handler = new CallbackHandler() {

			@Override
			public void handle(Callback[] callbacks)
					throws IOException, UnsupportedCallbackException {
				for (Callback callback : callbacks) {
					if (callback instanceof NameCallback) {
						NameCallback nameCallback = (NameCallback) callback;
						nameCallback.setName(username);
					}
					if (callback instanceof PasswordCallback) {
						PasswordCallback passwordCallback = (PasswordCallback) callback;
						passwordCallback.setPassword(password);
					}
				}
			}
		};
		// The username also serves as the schema name; any non-null result from
		// authenticatedSchemas counts as success.
		DataSourceTarget schemaPool = pool.modify().schema(username).schemaType(SchemaType.ORDS).build();
		return authenticatedSchemas.authenticate(schemaPool, handler) != null;
	}

	@Override
	public HostContext hostContext() {
		return pool.hostContext();
	}

	@Override
	public String serviceID() {
		return pool.id().service();
	}

	@Override
	public String toString() {
		return "JDBCDataSourceImpl [pool=" + pool + "]";
	}

	/**
	 * The config root is two directories above the host path. Returns true if the file's current
	 * modification time equals the one recorded in the HostContext. Otherwise it returns true only
	 * if the file's current mapping sends the host to this service id, and on any other outcome it
	 * logs a warning and returns false. Example: a mapping of h to S with service S gives true;
	 * with service T it gives false.
	 */
	private boolean validHost() {
		
		HostContext hostCtx = hostContext();
		String serviceID = serviceID();
		String host = hostCtx.host();

		Path hostPath = hostCtx.hostPath();
		// Obtain the top level config directory 
		Path parentPath = hostPath.getParent().getParent();
		if(HostsToServiceName.hasHostServicenameFile(parentPath)){

			// Re-read on every check, so edits to the file are seen without a restart.
			HostsToServiceName hostServiceName = HostsToServiceName.of(pool.log(), parentPath);
			// Compare the lastModified times of current hosts_servicename file and one stored in HostContext object 
			long currLastModified = hostServiceName.lastModfiedTime();
			long origLastModified = hostCtx.lastModifiedTime();
			// If there are no changes to host_to_servicename file, no further checks needed
			if(origLastModified == currLastModified){
				return true;
			}
			// Get the up to date contents of host_to_service_name file
			Map<String,String> mapping = hostServiceName.mapping();
			if(mapping != null){
				String pdbServiceName = mapping.get(host);
				// A host with no entry yields null here, which equals() treats as a mismatch.
				if(serviceID.equals(pdbServiceName)){
					return true;
				}
			}
			pool.log().warning(URLMappingMessages.format("HOST_SERVICENAME_ENTRY_NOT_FOUND", hostPath.toString(), host, serviceID));
		}else{
			pool.log().warning(URLMappingMessages.format("HOST_SERVICENAME_FILE_NOT_EXIST", hostPath.toString(), host, serviceID));
		}
		return false;
	}
}
