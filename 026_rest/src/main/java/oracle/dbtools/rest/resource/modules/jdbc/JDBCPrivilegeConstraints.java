package oracle.dbtools.rest.resource.modules.jdbc;

import oracle.dbtools.plugin.api.security.AuthorizationConstraint;

/**
 * The privileges defined in a database schema.
 */
public interface JDBCPrivilegeConstraints {
	/**
	 * @return the constraint of the privilege, or <code>null</code> when the schema defines none of that name
	 */
	AuthorizationConstraint privilege(String name);
}
