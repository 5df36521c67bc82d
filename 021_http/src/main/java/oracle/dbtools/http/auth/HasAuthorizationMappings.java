/*
 * Gives the constraint for a single request, and the full set of pattern-to-constraint mappings.
 */
package oracle.dbtools.http.auth;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.plugin.api.security.AuthorizationConstraint;

/**
 * A source of the authorization constraints of requests.
 */
public interface HasAuthorizationMappings {
	/**
	 * @return the constraint the request must meet, <code>null</code> when none
	 */
	AuthorizationConstraint authorizationConstraint(HttpServletRequest request);

	AuthorizationMappings mappings();
}
