/*
 * Serves data sources by host through the shared cache and keeps a default source chosen at
 * construction. On web application startup it publishes three functions into the servlet-context
 * map stored under EXTERNAL_SERVICES_ATTRIBUTE: HostMapper as both enumerator and supplier, and
 * AuthenticatorWrapper as authenticator. Shutdown removes them again. Both functions resolve the
 * host through the cache and re-check the host-to-service mapping. On a mismatch they evict the
 * cache entry so the next lookup reloads, and they report failures as unchecked exceptions through
 * JDBCDataSource.wrap.
 */
package oracle.dbtools.url.mapping.db;

import jakarta.inject.Inject;

import java.nio.file.Path;
import java.sql.SQLException;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;

import javax.servlet.ServletContext;

import oracle.dbtools.common.config.db.HostsToServiceName;
import oracle.dbtools.common.jdbc.ConnectionPoolException;
import oracle.dbtools.entrypoint.WebApplicationLifeCycle;
import oracle.dbtools.plugin.api.conf.HostContext;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.jdbc.ConnectionNotAvailableReason;
import oracle.dbtools.plugin.api.jdbc.DatabaseNotAvailableException;
import oracle.dbtools.plugin.api.jdbc.JDBCDataSource;
import oracle.dbtools.plugin.api.jdbc.JDBCDataSources;
import oracle.dbtools.plugin.api.jdbc.SchemaNotAvailableException;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.URLMappingMessages;
import oracle.dbtools.url.mapping.tenant.TenantMappingIdentifiers;

@Provides
public class JDBCDataSourcesProvider implements JDBCDataSources, WebApplicationLifeCycle {

	private final JDBCDataSourcesCache dataSources;
	/**
	 * When several loaders offer a default, the last one in iteration order wins.
	 */
	private final Optional<JDBCDataSource> defaultDataSource;
	private final HostMapper hostMapper;
	private final Log log;

	public static final String EXTERNAL_SCHEMA_AUTHENTICATOR = "authenticator";
	public static final String EXTERNAL_SCHEMA_ENUMERATOR = "enumerator";
	public static final String EXTERNAL_SCHEMA_SUPPLIER = "supplier";
	public static final String EXTERNAL_SERVICES_ATTRIBUTE = "oracle.dbtools.external.services";

	@Inject
	public JDBCDataSourcesProvider(Iterable<JDBCDataSourceLoader> loaders, TenantMappingIdentifiers mappingIdentifiers, Log log,
			JDBCDataSourcesCache dataSources) {
		Optional<JDBCDataSource> defaultDataSource = Optional.empty();
		// Example: loader A offers a default, B none and C one; C's is kept.
		for (JDBCDataSourceLoader loader : loaders) {
			Optional<JDBCDataSource> dataSource = loader.defaultDataSource();
			if (dataSource.isPresent()) {
				defaultDataSource = dataSource;
			}
		}
		this.defaultDataSource = defaultDataSource;
		this.hostMapper = new HostMapper();
		this.dataSources = dataSources;
		this.log = log;
	}

	@Override
	public JDBCDataSource dataSource(String host) {
		return dataSources.getDataSource(host);
	}

	@Override
	public JDBCDataSource defaultDataSource() {
		return defaultDataSource.orElse(null);
	}

	@Override
	public void shutdown(ServletContext servletContext) {
		// Does nothing unless the attribute holds a Map; removal happens under the map's own lock,
		// as in startup.
		Object existing = servletContext.getAttribute(EXTERNAL_SERVICES_ATTRIBUTE);
		if ((existing != null) && (existing instanceof Map)) {
			@SuppressWarnings("unchecked")
			Map<String, Object> externalServices = (Map<String, Object>) existing;
			synchronized (externalServices) {
				externalServices.remove(EXTERNAL_SCHEMA_ENUMERATOR);
				externalServices.remove(EXTERNAL_SCHEMA_SUPPLIER);
				externalServices.remove(EXTERNAL_SCHEMA_AUTHENTICATOR);
			}
		}
	}

	@Override
	public void startup(ServletContext servletContext) {
		// Does nothing unless the attribute holds a Map. Under the map's lock it throws if any of
		// the three keys is already present, so a second startup without an intervening shutdown
		// fails before anything is written.
		Object existing = servletContext.getAttribute(EXTERNAL_SERVICES_ATTRIBUTE);
		if ((existing != null) && (existing instanceof Map)) {
			@SuppressWarnings("unchecked")
			Map<String, Object> externalServices = (Map<String, Object>) existing;
			synchronized (externalServices) {
				if (externalServices.containsKey(EXTERNAL_SCHEMA_ENUMERATOR)
						|| externalServices.containsKey(EXTERNAL_SCHEMA_AUTHENTICATOR)
						|| externalServices.containsKey(EXTERNAL_SCHEMA_SUPPLIER)) {
					throw new IllegalStateException(EXTERNAL_SERVICES_ATTRIBUTE + " is already initialized");
				}
				// The same HostMapper instance serves both the enumerator and supplier keys.
				externalServices.put(EXTERNAL_SCHEMA_ENUMERATOR, hostMapper);
				externalServices.put(EXTERNAL_SCHEMA_SUPPLIER, hostMapper);
				externalServices.put(EXTERNAL_SCHEMA_AUTHENTICATOR, new AuthenticatorWrapper());
			}
		}
	}

	private void removeDataSource(String host) {
		dataSources.removeDataSource(host);
	}
	
	/**
	 * A source with a null HostContext always passes. Otherwise the rule is the file check in
	 * JDBCDataSourceImpl, reading the log of this provider instead of the pool's.
	 */
	private boolean validHost(JDBCDataSource source){
		HostContext hostCtx = source.hostContext();
		// A source without a HostContext needs no host check
		if(hostCtx == null){
			return true;
		}
		String serviceID = source.serviceID();
		String host = hostCtx.host();

		Path hostPath = hostCtx.hostPath();
		// Obtain the top level config directory 
		Path parentPath = hostPath.getParent().getParent();
		if(HostsToServiceName.hasHostServicenameFile(parentPath)){

			HostsToServiceName hostServiceName = HostsToServiceName.of(log, parentPath);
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
				if(serviceID.equals(pdbServiceName)){
					return true;
				}
			}
			log.warning(URLMappingMessages.format("HOST_SERVICENAME_ENTRY_NOT_FOUND", hostPath.toString(), host, serviceID));
		}else{
			log.warning(URLMappingMessages.format("HOST_SERVICENAME_FILE_NOT_EXIST", hostPath.toString(), host, serviceID));
		}
		return false;
	}
	
	/**
	 * Only does-not-exist maps to NOT_AUTHORIZED_OR_NOT_FOUND here, and the proxy errors fall to
	 * the later branches. The result is a DatabaseNotAvailableException keyed by host, not by
	 * schema.
	 */
	private SQLException asSQLException(String host, ConnectionPoolException e) throws SchemaNotAvailableException {
		if (e.error().isDoesNotExist()) {
			return new DatabaseNotAvailableException(host, ConnectionNotAvailableReason.NOT_AUTHORIZED_OR_NOT_FOUND, e);
		} else {
			if (e.error().mayHaveStaleMetadata()) {
				return new DatabaseNotAvailableException(host, ConnectionNotAvailableReason.SERVER_REJECTED_CONNECTION, e);
			} else {
				return new DatabaseNotAvailableException(host, ConnectionNotAvailableReason.CLIENT_COULD_NOT_ESTABLISH_CONNECTION, e);
			}
		}
	}

	/**
	 * Throws DatabaseNotAvailableException, wrapped, when the cache has no source for the host or
	 * the mapping file no longer ties the host to the source's service. In the second case it
	 * evicts the cache entry first.
	 */
	private class HostMapper implements Function<String, JDBCDataSource> {

		@Override
		public JDBCDataSource apply(String host) {
			try {
				try {
					JDBCDataSource dataSource = dataSource(host);
					if(dataSource == null){
						throw new DatabaseNotAvailableException(host, ConnectionNotAvailableReason.NOT_AUTHORIZED_OR_NOT_FOUND, null);
					}
					log.fine("HostMapper.apply() for host=" + host + " service=" + dataSource.serviceID());
					if(!validHost(dataSource)){
						removeDataSource(host);
						throw new DatabaseNotAvailableException(host, ConnectionNotAvailableReason.NOT_AUTHORIZED_OR_NOT_FOUND, null);
					}
					return dataSource;
				} catch (ConnectionPoolException e) {
					throw asSQLException(host, e);
				}
			} catch (SQLException e) {
				// Function.apply declares no checked exceptions, so the SQLException is handed
				// back wrapped by JDBCDataSource.wrap and thrown unchecked.
				throw JDBCDataSource.wrap(e);
			}
		}
	}

	private class AuthenticatorWrapper implements Function<String, BiFunction<String, char[], Boolean>> {

		@Override
		public BiFunction<String, char[], Boolean> apply(String host) {
			// hostMapper.apply throws for unknown or remapped hosts, so those hosts surface as
			// exceptions here.
			final JDBCDataSource source = hostMapper.apply(host);
			final String reqHost = host;
			if(source == null){
				return null;
			}
			log.fine("AuthenticatorWrapper.apply() for host=" + host + " service=" + source.serviceID());
			if(!validHost(source)){
				removeDataSource(host);
				return null;
			}
			// The returned function checks the host again on each call, because the mapping file
			// can change after the function has been handed out. A mismatch evicts the entry and
			// throws.
			return new BiFunction<String, char[], Boolean>() {

				@Override
				public Boolean apply(String username, char[] password) {
					try {
						try {
							log.fine("AuthenticatorWrapper.apply for username=" + username + " host=" + reqHost + " service=" + source.serviceID());
							if(!validHost(source)){
								 removeDataSource(host);
								 throw new DatabaseNotAvailableException(host, ConnectionNotAvailableReason.NOT_AUTHORIZED_OR_NOT_FOUND, null);
							}
							// Delegates to the source's authenticate; for JDBCDataSourceImpl, that
							// method runs its own host check as well.
							return source.authenticate(username, password);
						} catch (ConnectionPoolException e) {
							throw asSQLException(host, e);
						}
					} catch (SQLException e) {
						throw JDBCDataSource.wrap(e);
					}
				}
			};
		}
	}
}
