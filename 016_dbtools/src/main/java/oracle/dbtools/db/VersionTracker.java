/*
 * Derives a Version from JDBC metadata on every call, with nothing cached; major 19 and minor 3
 * give "19.3".
 */
package oracle.dbtools.db;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import oracle.dbtools.common.utils.Version;

/**
 * The database version of a connection, from its metadata (major.minor).
 */
public final class VersionTracker {

	private VersionTracker() {
	}

	/** Version of the connected database; "0" when unknown or not connected. */
	public static Version getDbVersion(ConnectionIdentifier id) {
		if (id == null || id.getConnection() == null) {
			return new Version("0");
		}
		try {
			DatabaseMetaData md = id.getConnection().getMetaData();
			return new Version(md.getDatabaseMajorVersion() + "." + md.getDatabaseMinorVersion());
		} catch (SQLException e) {
			return new Version("0");
		}
	}
}
