/*
 * Tests each module row by building its full route from base_path and pattern, then accepting the
 * row only when every token of that route is literal.
 */
package oracle.dbtools.rest.metadata.catalog;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.dbtools.http.routes.PathToken;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.rest.resource.jdbc.JDBCItemResource;
import oracle.dbtools.rest.resource.modules.ResourceModulePatterns;

/**
 * Takes the module rows (<code>base_path</code>, <code>pattern</code>) whose route is a concrete
 * path, without parameters or globs.
 */
class ConcreteResource implements JDBCItemResource.ItemFilter {
	private final ResourceModulePatterns routes;

	ConcreteResource(ResourceModulePatterns routes) {
		this.routes = routes;
	}

	@Override
	public boolean test(ResultSet row) throws SQLException {
		RoutePattern pattern = routes.servicePattern(row.getString("base_path"), row.getString("pattern"));
		for (PathToken token : pattern.tokens()) {
			// One non-literal token rejects the row; a route with no tokens passes.
			if (token.type() != PathToken.Type.LITERAL) {
				return false;
			}
		}
		return true;
	}
}
