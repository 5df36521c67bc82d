/*
 * Describes where a pool's connections go and opens them. The of method builds a pool target with
 * no schema type or schema. Calling modify copies it, through a Builder, into targets that differ
 * only in schema type and schema and share the log, settings, pool id and host context. Each
 * getConnection call opens a new connection through DriverManager with the URL from url(), then
 * sets the current schema when there is one. Failures surface as ConnectionPoolException tagged
 * with a ServiceUnavailableError.
 */
package oracle.dbtools.common.pools;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Objects;

import oracle.dbtools.common.errors.ServiceUnavailableError;
import oracle.dbtools.common.jdbc.ConnectionPoolException;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.conf.HostContext;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Where the connections of a pool go: the database (<code>db.url</code>, or
 * <code>jdbc:oracle:thin:@//db.hostname:db.port/db.servicename</code>), the pool user
 * (<code>db.username</code>, password <code>db.password</code>) and, for a schema target, the schema.
 * Each connection is opened through the JDBC driver of the URL; a schema connection is opened as the
 * pool user with the schema as its current schema.
 */
public final class DataSourceTarget {
	private final Log log;
	private final Configuration conf;
	private final PoolId id;
	private final HostContext hostContext;
	private final SchemaType schemaType;
	private final String schema;

	private DataSourceTarget(Log log, Configuration conf, PoolId id, HostContext hostContext, SchemaType schemaType, String schema) {
		this.log = log;
		this.conf = conf;
		this.id = id;
		this.hostContext = hostContext;
		this.schemaType = schemaType;
		this.schema = schema;
	}

	/**
	 * @param name the pool's name
	 * @param conf the pool's settings
	 */
	public static DataSourceTarget of(Log log, String name, Configuration conf, HostContext hostContext) {
		// The pool id pairs the name with db.servicename, which is null when not configured.
		return new DataSourceTarget(log, conf, new PoolId(name, conf.get("db.servicename")), hostContext, null, null);
	}

	public PoolId id() {
		return id;
	}

	public Log log() {
		return log;
	}

	public HostContext hostContext() {
		return hostContext;
	}

	public String schema() {
		return schema;
	}

	public SchemaType schemaType() {
		return schemaType;
	}

	/**
	 * @return the JDBC URL of the database
	 */
	public String url() {
		// An explicit db.url wins. Otherwise the URL is assembled with defaults; with no settings
		// at all it is jdbc:oracle:thin:@//localhost:1521/ .
		String url = conf.get("db.url");
		if (url != null) {
			return url;
		}
		return "jdbc:oracle:thin:@//" + conf.get("db.hostname", "localhost") + ":" + conf.get("db.port", "1521") + "/"
				+ conf.get("db.servicename", "");
	}

	/**
	 * @return a new connection as the pool user
	 * @throws ConnectionPoolException when the pool has no user, or the database cannot be reached
	 */
	public Connection getConnection() throws SQLException {
		String user = conf.get("db.username");
		if (user == null) {
			// A missing user is reported as DOES_NOT_EXIST before any connection is attempted.
			throw new ConnectionPoolException(ServiceUnavailableError.DOES_NOT_EXIST, "The pool " + id.name() + " has no db.username", null);
		}
		// The password is read through getPassword, not get.
		return getConnection(user, conf.getPassword("db.password"));
	}

	/**
	 * @return a new connection as the given user, with this target's schema as current schema
	 */
	public Connection getConnection(String user, String password) throws SQLException {
		Connection conn;
		try {
			conn = DriverManager.getConnection(url(), user, password);
		} catch (SQLException e) {
			// Any failure to connect is reported as UNREACHABLE with the driver's message, so
			// callers get a ConnectionPoolException instead of a plain SQLException.
			throw new ConnectionPoolException(ServiceUnavailableError.UNREACHABLE, e.getMessage(), e);
		}
		if (schema != null) {
			try {
				// If setting the schema fails, the connection is closed before throwing, so the
				// caller never receives it.
				conn.setSchema(schema);
			} catch (SQLException e) {
				conn.close();
				throw new ConnectionPoolException(ServiceUnavailableError.DOES_NOT_EXIST, "No schema " + schema, e);
			}
		}
		return conn;
	}

	public Builder modify() {
		return new Builder(this);
	}

	@Override
	public String toString() {
		// The schema is shown only when one is set; the URL is rebuilt by url() on each call.
		return "DataSourceTarget [pool=" + id.name() + ", url=" + url() + (schema == null ? "" : ", schema=" + schema) + "]";
	}

	/**
	 * The name of a pool and its database service.
	 */
	public static final class PoolId {
		private final String name;
		private final String service;

		PoolId(String name, String service) {
			this.name = name;
			this.service = service;
		}

		public String name() {
			return name;
		}

		/**
		 * @return the database service name, the pool's name when none is configured
		 */
		public String service() {
			// With no service configured, the pool's name doubles as the service name. Equals and
			// hashCode still compare the stored, possibly null, service.
			return service == null ? name : service;
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof PoolId && ((PoolId) obj).name.equals(name) && Objects.equals(((PoolId) obj).service, service);
		}

		@Override
		public int hashCode() {
			return Objects.hash(name, service);
		}

		@Override
		public String toString() {
			return name;
		}
	}

	public static final class Builder {
		private final DataSourceTarget base;
		private SchemaType schemaType;
		private String schema;

		/**
		 * Starts from the base's schema type and schema, so modify().build() with no changes
		 * copies them unchanged.
		 */
		private Builder(DataSourceTarget base) {
			this.base = base;
			this.schemaType = base.schemaType;
			this.schema = base.schema;
		}

		public Builder schemaType(SchemaType schemaType) {
			this.schemaType = schemaType;
			return this;
		}

		public Builder schema(String schema) {
			this.schema = schema;
			return this;
		}

		public DataSourceTarget build() {
			// Only schema type and schema can differ from the base; log, settings, id and host
			// context are always shared.
			return new DataSourceTarget(base.log, base.conf, base.id, base.hostContext, schemaType, schema);
		}
	}
}
