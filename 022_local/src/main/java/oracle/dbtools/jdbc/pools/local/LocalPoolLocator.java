/*
 * Locates one pool by its folder and builds the pool's configuration on demand. conf reads the
 * global settings, lays pool.xml over them and attaches the folder's wallet. Name, id, equality
 * and hash all come from the folder alone, which LocalPathMappings relies on for its invalid set
 * and its lookups. Nothing is cached, so every conf call reads the files again.
 */
package oracle.dbtools.jdbc.pools.local;

import java.io.IOException;
import java.nio.file.Path;

import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.conf.WalletAdaptor;
import oracle.dbtools.conf.wallets.Wallets;
import oracle.dbtools.jdbc.pools.JDBCPoolLocator;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * A pool of the local configuration: the folder <code>databases/NAME</code> holding
 * <code>pool.xml</code>. Its settings are those of <code>pool.xml</code> over the global settings;
 * its secrets come from its wallet.
 */
class LocalPoolLocator implements JDBCPoolLocator {
	private static final String POOL_FILE = "pool.xml";
	private static final String GLOBAL_SETTINGS = "global/settings.xml";

	private final ConfigurationContext configurationContext;
	private final Wallets wallets;
	private final Path poolFolder;

	LocalPoolLocator(ConfigurationContext configurationContext, Wallets wallets, LocalResourceModules localModules,
			Path poolFolder) {
		this.configurationContext = configurationContext;
		this.wallets = wallets;
		this.poolFolder = poolFolder;
	}

	static boolean isPoolFolder(Path folder) {
		// A null folder counts as no pool rather than throwing.
		return folder != null && Files.exists(folder.resolve(POOL_FILE));
	}

	@Override
	public boolean isPoolFolder() {
		return isPoolFolder(poolFolder);
	}

	@Override
	public String name() {
		// The last path element, e.g. databases/hr gives "hr"; id returns the same string.
		return poolFolder.getFileName().toString();
	}

	@Override
	public String id() {
		return name();
	}

	Path folder() {
		return poolFolder;
	}

	/**
	 * @throws IllegalStateException when the settings or the wallet cannot be read
	 */
	@Override
	public Configuration conf() {
		try {
			// Without a configuration context, pool.xml is laid over an empty map.
			ConfigurationMap global = configurationContext == null ? ConfigurationMap.empty()
					: ConfigurationMap.read(configurationContext.folder().resolve(GLOBAL_SETTINGS));
			// The pool file's entries are added on top of the global ones, so pool.xml gives the
			// settings of this pool.
			ConfigurationMap pool = global.modify().add(ConfigurationMap.read(poolFolder.resolve(POOL_FILE)).toMap()).build();
			// With no wallets, the adaptor gets a null wallet.
			Wallet wallet = wallets == null ? null : wallets.read(poolFolder);
			return WalletAdaptor.from(Log.logger(LocalPoolLocator.class.getName()), pool, wallet);
		} catch (IOException e) {
			// conf declares no checked exception, so a read failure is rethrown unchecked with the
			// pool's name in the message.
			throw new IllegalStateException("The pool " + name() + " cannot be read: " + e.getMessage(), e);
		}
	}

	@Override
	public boolean equals(Object obj) {
		// Only the folder is compared; the context and the wallets are not part of equality.
		return obj instanceof LocalPoolLocator && ((LocalPoolLocator) obj).poolFolder.equals(poolFolder);
	}

	@Override
	public int hashCode() {
		return poolFolder.hashCode();
	}

	@Override
	public String toString() {
		return "LocalPoolLocator [" + poolFolder + "]";
	}
}
