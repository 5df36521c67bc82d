/*
 * Ties a constraint to the route pattern it covers, so that cached decisions can be keyed by the
 * paths that match it.
 */
package oracle.dbtools.http.auth;

import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;

/**
 * A constraint that holds for every path its route pattern matches, so it may be cached by path.
 */
public interface CacheableAuthorizationConstraint extends AuthorizationConstraint {
	RoutePattern pattern();
}
