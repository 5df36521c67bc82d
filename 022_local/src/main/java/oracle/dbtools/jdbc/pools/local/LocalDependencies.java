/*
 * A dependency bundle for the local pool classes in this package. It gathers the logger, the
 * configuration context, wallets, tenant mappings, local resource modules and XML contexts, and
 * hands them out through package-private accessors. It also works out where pool folders live
 * under the configuration folder. Both folder methods return null when there is no configuration
 * folder, so callers must check for null before resolving anything further.
 */
package oracle.dbtools.jdbc.pools.local;

import jakarta.inject.Inject;

import java.nio.file.Path;

import oracle.dbtools.common.xml.JAXBContexts;
import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.conf.wallets.Wallets;
import oracle.dbtools.jdbc.pools.JDBCTenantMappings;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * What the local pools need: the configuration folder, whose <code>databases</code> folder holds
 * one folder per pool (<code>default</code> being the default pool), the wallets and the tenant mappings.
 */
@Provides
public class LocalDependencies {
	private static final String POOLS_FOLDER = "databases";
	private static final String DEFAULT_POOL = "default";

	private final Log log;
	private final ConfigurationContext configurationContext;
	private final Wallets wallets;
	private final JDBCTenantMappings tenantMappings;
	private final LocalResourceModules localModules;
	private final JAXBContexts xml;

	@Inject
	public LocalDependencies(Log log, ConfigurationContext configurationContext, Wallets wallets,
			JDBCTenantMappings tenantMappings, LocalResourceModules localModules, JAXBContexts xml) {
		this.log = log;
		this.configurationContext = configurationContext;
		this.wallets = wallets;
		this.tenantMappings = tenantMappings;
		this.localModules = localModules;
		this.xml = xml;
	}

	Log log() {
		return log;
	}

	ConfigurationContext configurationContext() {
		return configurationContext;
	}

	Wallets wallets() {
		return wallets;
	}

	JDBCTenantMappings tenantMappings() {
		return tenantMappings;
	}

	LocalResourceModules localModules() {
		return localModules;
	}

	JAXBContexts xml() {
		return xml;
	}

	/**
	 * @return the folder of the pool folders, <code>null</code> without configuration folder
	 */
	Path poolsFolder() {
		// The configuration folder is read twice here. With folder /conf, the result is
		// /conf/databases.
		return configurationContext.folder() == null ? null : configurationContext.folder().resolve(POOLS_FOLDER);
	}

	Path defaultPoolFolder() {
		Path pools = poolsFolder();
		// With folder /conf, this gives /conf/databases/default. The null from poolsFolder passes
		// through unchanged.
		return pools == null ? null : pools.resolve(DEFAULT_POOL);
	}
}
