/*
 * Static checks about where a request went: whether its request attributes carry a mapped schema
 * alias, and whether a JDBC connection sits in the root container.
 */
package oracle.dbtools.url.mapping.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.http.dispatch.DispatcherRequest;

/**
 * Facts about the database and mapping a request was dispatched to.
 */
public final class ServletContextUtil {
	private ServletContextUtil() {
	}

	/**
	 * @return whether the request's path is not mapped to a database schema
	 */
	public static Boolean isSchemaLess(HttpServletRequest request) {
		// Any non-null value under the attribute counts as mapped.
		return request.getAttribute(DispatcherRequest.MAPPED_SCHEMA_ALIAS) == null;
	}

	/**
	 * @return whether the connection is to the root container of a multitenant database
	 * @throws SQLException when the database cannot tell, e.g. it has no containers
	 */
	public static boolean isCDB(Connection conn) throws SQLException {
		try (PreparedStatement stmt = conn.prepareStatement("select sys_context('USERENV', 'CON_NAME') from dual");
				ResultSet rs = stmt.executeQuery()) {
			// If the query returns no row, the result is false. The container name is compared
			// ignoring case, so only CDB$ROOT gives true.
			return rs.next() && "CDB$ROOT".equalsIgnoreCase(rs.getString(1));
		}
	}
}
