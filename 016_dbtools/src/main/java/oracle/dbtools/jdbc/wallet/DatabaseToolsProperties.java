/*
 * Wraps the key/value pairs of a wallet's dbtools.properties and reads two of them: read() loads
 * the bytes, the accessors look the keys up on each call, and Builder edits a copy.
 */
package oracle.dbtools.jdbc.wallet;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.util.Properties;

/**
 * The tools settings a wallet archive may carry (dbtools.properties): the default service alias
 * and an HTTPS proxy.
 */
public final class DatabaseToolsProperties {
	private final Properties properties;

	private DatabaseToolsProperties(Properties properties) {
		this.properties = properties;
	}

	static DatabaseToolsProperties read(byte[] content) throws IOException {
		Properties p = new Properties();
		// A missing file (null) gives empty properties, so both accessors return null; load reads
		// the bytes as ISO-8859-1 with properties-file escapes.
		if (content != null) {
			p.load(new ByteArrayInputStream(content));
		}
		return new DatabaseToolsProperties(p);
	}

	Properties properties() {
		return properties;
	}

	/** The default net service alias, or null. */
	public String serviceAlias() {
		return properties.getProperty("serviceAlias");
	}

	/** The HTTPS proxy (e.g. http://host:port), or null. */
	public URI httpsProxy() {
		String p = properties.getProperty("httpsProxy");
		return p == null ? null : URI.create(p.contains("://") ? p : "http://" + p);
	}

	public Builder modify() {
		return new Builder(properties);
	}

	public static final class Builder {
		private final Properties properties = new Properties();

		private Builder(Properties from) {
			// Copies the entries, so edits do not reach the instance modify() was called on.
			properties.putAll(from);
		}

		public Builder httpsProxy(URI proxy) {
			if (proxy == null) {
				properties.remove("httpsProxy");
			} else {
				properties.setProperty("httpsProxy", proxy.toString());
			}
			return this;
		}

		public DatabaseToolsProperties build() {
			return new DatabaseToolsProperties(properties);
		}
	}
}
