/*
 * Read-only view over the properties of one saved connection, made by
 * ConnectionStorage.loadConnection. Each getter reads one key and gives null when the key is
 * missing, which is the case for every key when the file could not be read.
 */
package oracle.dbtools.core.connections.storage;

import java.util.Properties;

/**
 * A saved connection: its name, JDBC URL (or connect identifier), user and optional proxy user.
 */
public class ConnectionDefinition {
	private final Properties properties;

	ConnectionDefinition(Properties properties) {
		this.properties = properties;
	}

	public String getConnectionName() {
		return properties.getProperty("name");
	}

	/** The connect identifier or JDBC URL. */
	public String getUrl() {
		return properties.getProperty("url");
	}

	public String getUser() {
		return properties.getProperty("user");
	}

	/** The user a proxy session is opened for, or null. */
	public String getProxyUser() {
		return properties.getProperty("proxyUser");
	}
}
