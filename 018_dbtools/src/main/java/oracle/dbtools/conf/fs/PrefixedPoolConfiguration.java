package oracle.dbtools.conf.fs;

import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * A connection pool configuration.
 * <p>
 * The <code>PrefixedPoolConfiguration</code> provides access to a connection pool
 * configurations, as well as access to any defined secret that is bound by
 * the supplied prefix, and stored in the wallet associated with the parent
 * configuration.
 *
 */
public class PrefixedPoolConfiguration implements Configuration {
	private final Configuration conf;
	private final String prefix;

	/**
	 * Creates a new <code>PrefixedPoolConfiguration</code>
	 * 
	 * @param prefix the prefix to bind any configured secrets to
	 * @param conf the parent configuration
	 */
	public PrefixedPoolConfiguration(String prefix, Configuration conf) {
		this.conf = conf;
		this.prefix = prefix;
	}
	
	@Override
	public String get(String name) {
		return conf.get(name);
	}

	@Override
	public String getPassword(String name) {
		// Secrets are looked up under the prefix joined to the name. For example, prefix "db1" and
		// name "db.password" give "db1|db.password". Plain values are not prefixed.
		return conf.getPassword(prefix+"|"+name);
	}

	@Override
	public Iterable<String> propertyNames() {
		return conf.propertyNames();
	}
}
