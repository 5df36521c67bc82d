/*
 * Wraps a ConfigurationMap so ordinary values come from the map, while passwords are looked up
 * first in the wallet and then in the map. propertyNames lists only the map's names.
 */
package oracle.dbtools.conf;

import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * A configuration whose secrets come from a wallet.
 */
public final class WalletAdaptor implements Configuration {
	private final Log log;
	private final ConfigurationMap conf;
	private final Wallet wallet;

	private WalletAdaptor(Log log, ConfigurationMap conf, Wallet wallet) {
		this.log = log;
		this.conf = conf;
		this.wallet = wallet;
	}

	/**
	 * @param wallet the secrets, may be <code>null</code>; then secrets are read from the configuration itself
	 */
	public static Configuration from(Log log, ConfigurationMap conf, Wallet wallet) {
		return new WalletAdaptor(log, conf, wallet);
	}

	@Override
	public String get(String name) {
		return conf.get(name);
	}

	/**
	 * The wallet's secret wins; when the wallet holds none of that name, the configuration's value
	 * is used.
	 */
	@Override
	public String getPassword(String name) {
		// Without a wallet every password comes straight from the configuration; with one, a
		// missing secret is logged at finest level before the fallback.
		if (wallet != null) {
			String secret = wallet.get(name);
			if (secret != null) {
				return secret;
			}
			log.finest("No secret named " + name + " in the wallet");
		}
		return conf.getPassword(name);
	}

	@Override
	public Iterable<String> propertyNames() {
		return conf.propertyNames();
	}

	@Override
	public boolean equals(Object obj) {
		// Equality and hash code use the configuration alone, so the wallet and log make no
		// difference to them.
		return obj instanceof WalletAdaptor && ((WalletAdaptor) obj).conf.equals(conf);
	}

	@Override
	public int hashCode() {
		return conf.hashCode();
	}

	@Override
	public String toString() {
		return conf.toString();
	}
}
