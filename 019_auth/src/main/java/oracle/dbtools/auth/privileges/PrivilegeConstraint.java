/*
 * Adds a privilege name and its roles to an authorization constraint.
 */
package oracle.dbtools.auth.privileges;

import oracle.dbtools.plugin.api.security.AuthorizationConstraint;

/**
 * A constraint met by principals holding one of the roles of a privilege.
 */
public interface PrivilegeConstraint extends AuthorizationConstraint {
	String name();

	Iterable<String> roles();
}
