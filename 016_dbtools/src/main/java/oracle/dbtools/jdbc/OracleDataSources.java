/*
 * Offers a single shared factory whose builders gather an alias, credentials and properties, then
 * write them into a data source in one configure call.
 */
package oracle.dbtools.jdbc;

import java.sql.SQLException;
import java.util.Properties;

import oracle.jdbc.datasource.OracleDataSource;

/**
 * Sets up Oracle data sources: the net service alias to connect to, user, password and further
 * connection properties (such as the TNS_ADMIN folder of a wallet).
 */
public final class OracleDataSources {
	private static final OracleDataSources INSTANCE = new OracleDataSources();

	private OracleDataSources() {
	}

	public static OracleDataSources instance() {
		return INSTANCE;
	}

	public Builder builder() {
		return new Builder();
	}

	public static final class Builder implements DataSourceBuilder {
		private String serviceAlias;
		private String user;
		private String password;
		private final Properties properties = new Properties();

		private Builder() {
		}

		/** The net service alias ("@" when the wallet's default is meant). */
		public Builder serviceAlias(String alias) {
			this.serviceAlias = alias;
			return this;
		}

		public Builder user(String user) {
			this.user = user;
			return this;
		}

		public Builder password(String password) {
			this.password = password;
			return this;
		}

		@Override
		public Builder property(String key, String value) {
			properties.setProperty(key, value);
			return this;
		}

		/** Sets URL and connection properties of the data source. */
		public void configure(OracleDataSource ds) throws SQLException {
			// With "@" or no alias, the data source's URL is left unchanged.
			if (serviceAlias != null && !"@".equals(serviceAlias)) {
				ds.setURL("jdbc:oracle:thin:@" + serviceAlias);
			}
			// A fresh Properties is built on each call so the builder's own set stays unchanged;
			// user and password override entries of the same name.
			Properties p = new Properties();
			p.putAll(properties);
			if (user != null) {
				p.setProperty("user", user);
			}
			if (password != null) {
				p.setProperty("password", password);
			}
			ds.setConnectionProperties(p);
		}
	}
}
