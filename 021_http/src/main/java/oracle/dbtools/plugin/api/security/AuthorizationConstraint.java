/*
 * An authorization rule for resources. It tests a principal, names the privilege behind it, and
 * lists the challenges sent when access is refused.
 */
package oracle.dbtools.plugin.api.security;

import java.security.Principal;

/**
 * A rule deciding whether a principal may access a resource.
 */
public interface AuthorizationConstraint {
	/**
	 * @return the name of the privilege the constraint stands for
	 */
	String name();

	boolean authorized(Principal principal);

	/**
	 * @return the ways a client lacking access is asked to authenticate
	 */
	AuthenticationChallenge[] challenges();

	boolean equals(AuthorizationConstraint constraint);
}
