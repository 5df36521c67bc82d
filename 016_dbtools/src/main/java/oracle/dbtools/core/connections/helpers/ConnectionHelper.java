/*
 * Applies a saved ConnectionDefinition to a connection being made: it derives the JDBC URL, fills
 * gaps in the tool's connect details and sets the user on a data source. With a null definition,
 * getURL returns null, the fill-in methods do nothing and requiresProxySession is false.
 */
package oracle.dbtools.core.connections.helpers;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

import oracle.dbtools.core.connections.storage.ConnectionDefinition;
import oracle.jdbc.datasource.OracleDataSource;

/**
 * Connects by a saved definition: its URL, user, and (when it names one) a proxy session.
 */
public class ConnectionHelper {
	private final ConnectionDefinition definition;

	ConnectionHelper(ConnectionDefinition definition) {
		this.definition = definition;
	}

	/** The JDBC URL of the definition (a connect identifier gets the thin driver prefix). */
	public String getURL() {
		String url = definition == null ? null : definition.getUrl();
		if (url == null) {
			return null;
		}
		// Text that already starts with jdbc: is used as is; anything else is taken as a connect
		// identifier, e.g. "mydb" becomes "jdbc:oracle:thin:@mydb".
		return url.startsWith("jdbc:") ? url : "jdbc:oracle:thin:@" + url;
	}

	/** Fills in the user and URL the details lack. */
	public void completeConnectionDetails(ProductConnectDetails details) {
		if (definition == null) {
			return;
		}
		if (details.getUsername() == null || details.getUsername().isEmpty()) {
			details.setUsername(definition.getUser());
		}
		if (details.getConnectURL() == null || details.getConnectURL().isEmpty()) {
			// Empty counts as missing. The raw definition URL is copied, without the prefix that
			// getURL adds.
			details.setConnectURL(definition.getUrl());
		}
	}

	/** Sets the definition's user on the data source when it has none. */
	public void configureDataSource(OracleDataSource ds) throws SQLException {
		// A user already present in the data source's connection properties takes precedence over
		// the definition's user.
		if (definition != null && definition.getUser() != null
				&& ds.getConnectionProperties().getProperty("user") == null) {
			ds.setUser(definition.getUser());
		}
	}

	public boolean requiresProxySession() {
		return definition != null && definition.getProxyUser() != null;
	}

	/** Opens the proxy session for the definition's proxy user; drivers without proxy sessions refuse. */
	public void createProxySession(Connection conn) throws SQLException {
		// Always throws SQLFeatureNotSupportedException naming the proxy user; the connection is
		// left unchanged.
		throw new SQLFeatureNotSupportedException("The driver cannot open a proxy session for " + definition.getProxyUser());
	}
}
