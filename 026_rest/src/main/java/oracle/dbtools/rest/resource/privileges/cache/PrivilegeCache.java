/*
 * Resolves the authorization constraint that guards a request or a named privilege, checking two
 * caches before asking a loader. Request lookups read the path-keyed cache twice: first by exact
 * path info, then by the same path with its last segment replaced by "*". On a miss they ask the
 * loader and store cacheable results under a key derived from the constraint's pattern. Name
 * lookups scan the values of the route-pattern-keyed cache and, on a miss, load from the JDBC
 * constraints and store the result. Both caches come from the constructor and are shared by every
 * call on this instance.
 */
package oracle.dbtools.rest.resource.privileges.cache;

import com.google.common.cache.Cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.auth.privileges.NullPrivilegeConstraint;
import oracle.dbtools.http.auth.CacheableAuthorizationConstraint;
import oracle.dbtools.http.auth.HasAuthorizationMappings;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.routes.GlobPattern;
import oracle.dbtools.http.routes.PathToken;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.http.routes.RoutePatterns;
import oracle.dbtools.http.routes.RoutePatternsProvider;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;
import oracle.dbtools.rest.resource.modules.jdbc.JDBCPrivilegeConstraints;

public class PrivilegeCache {
    /**
     * Keys are either a request's path info or, for AutoREST patterns with a single trailing glob,
     * the pattern's text; getRequestKey decides which.
     */
    private final Cache<String, AuthorizationConstraint> privilegesByPath;
    private final Cache<RoutePattern, AuthorizationConstraint> privilegesByRoutePattern;
    
    /**
     * Prefixed to a privilege name to form the route pattern under which constraints loaded by
     * name are cached.
     */
    private static final String CACHED_BY_NAME_PREFIX = "CachedPrivilegeAuthorizationConstraint.";
    /**
     * Only constraints whose name starts with this prefix can be keyed by their glob pattern
     * instead of the request path.
     */
    private static final String AUTO_REST_PRIVILEGE_PREFIX = "oracle.dbtools.autorest.privilege.";

    /**
     * The caches are supplied by the caller, so their size and expiry policies are set there.
     */
    public PrivilegeCache(Cache<RoutePattern, AuthorizationConstraint> cacheByRoutePattern, Cache<String, AuthorizationConstraint> cacheByPath) {
        this.privilegesByRoutePattern = cacheByRoutePattern;
        this.privilegesByPath = cacheByPath;
    }

    /**
     * A hit from choose returns without calling the loader. On a miss, a non-cacheable constraint
     * is returned but not stored, so the loader runs again for the next such request.
     */
    public AuthorizationConstraint authorizationConstraint(HasAuthorizationMappings loader, final ServletRequest request, RoutePatterns routes) {
        
        // The cast assumes an HTTP request; any other ServletRequest throws ClassCastException.
        final HttpServletRequest req = (HttpServletRequest) request;
        AuthorizationConstraint chosen = this.choose(req);
        if (chosen == null) {
            chosen = loader.authorizationConstraint(req);
            if (chosen != null) {
                if (chosen instanceof CacheableAuthorizationConstraint) {
                    final CacheableAuthorizationConstraint cacheable = (CacheableAuthorizationConstraint)chosen;
                    final String key = this.getRequestKey(req, cacheable);
                    try {
                        // get with a loader stores cacheable only if the key is absent. The value
                        // the cache returns is ignored, so chosen stays the freshly loaded
                        // constraint.
                        privilegesByPath.get(key, new Callable<AuthorizationConstraint>() {
                            @Override public AuthorizationConstraint call() throws Exception {
                                return cacheable;
                            }
                        });
                    } catch (final ExecutionException e) {
                        final Throwable cause = e.getCause();
                        // Runtime causes are rethrown unwrapped; any other cause is wrapped in
                        // InternalServerException.
                        if (cause instanceof RuntimeException) throw (RuntimeException)cause;
                        throw new InternalServerException(e);
                    }
                }
            }
        } 
        
       // The NullPrivilegeConstraint instance, whether from the cache or the loader, reaches
       // callers as null.
       return NullPrivilegeConstraint.instance().equals(chosen) ? null : chosen;
    }          
    
    public AuthorizationConstraint authorizationConstraint(JDBCPrivilegeConstraints privilegeConstraints, String privilegeName) {
        // A null name returns null without touching either cache.
        if (privilegeName == null) {
            return null;
        }
        
        AuthorizationConstraint found = choose(privilegeName);
        if (found == null) {
            AuthorizationConstraint loaded = privilegeConstraints.privilege(privilegeName);
            if (loaded != null) {
                found = loaded;
                final AuthorizationConstraint finalConstraint = found;
                // The entry is keyed by prefix plus name, but choose(String) matches on each
                // cached value's name(), not on this key.
                RoutePattern pattern = RoutePatternsProvider.getInstance().routePattern(CACHED_BY_NAME_PREFIX + privilegeName);  
                try {
                    privilegesByRoutePattern.get(pattern, new Callable<AuthorizationConstraint>() {
                        @Override public AuthorizationConstraint call() throws Exception {
                            return finalConstraint;
                        }
                    });
                } catch (final ExecutionException e) {
                    final Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) throw (RuntimeException)cause;
                    throw new InternalServerException(e);
                }    
            }
        }
        
        return found;
    }
    
    public AuthorizationConstraint choose(HttpServletRequest req) {
        String key = this.getRequestKey(req);
        AuthorizationConstraint foundByRequestKey = this.privilegesByPath.getIfPresent(key);
        if (null != foundByRequestKey) {  
            return foundByRequestKey;
        } 
        
        int lastSeparatorPosition = key.lastIndexOf("/");
        if (lastSeparatorPosition <= key.length()) {
            String globKey = key.substring(0, (lastSeparatorPosition + 1)) + "*"; 
            return this.privilegesByPath.getIfPresent(globKey);
        }
        
        return null;
    }
    
    private AuthorizationConstraint choose(String name) {
        AuthorizationConstraint chosen = null;
        // Linear scan of the live map view. Null values are skipped, and the first value whose
        // name() equals name wins, in the map's iteration order.
        Collection<AuthorizationConstraint> cachedConstraints = this.privilegesByRoutePattern.asMap().values();
        for (AuthorizationConstraint candidate : cachedConstraints) {
            if ( (candidate != null) && ( name.equals(candidate.name()) ) ) {
                chosen = candidate;
                break;
            }
        }
        
        return chosen;
    }
    
    private String getRequestKey(HttpServletRequest req) {
        return req.getPathInfo();
    }
    
    private String getRequestKey(HttpServletRequest req, CacheableAuthorizationConstraint constraint) {
        /* Key name to lookup the cached AuthorizationConstraint in cache with. Defaults to the Request.pathInfo */
        final RoutePattern pattern = constraint.pattern();  
        final boolean isGlobPattern = pattern instanceof GlobPattern;
        final String constraintName = constraint.name();
        
        // Only glob patterns whose constraint name carries the AutoREST prefix qualify; everything
        // else is keyed by exact path info.
        if (isGlobPattern && constraintName != null && constraintName.startsWith(AUTO_REST_PRIVILEGE_PREFIX)) {
            /* AutoREST glob pattern: use the pattern itself as key when it has a single trailing wildcard */
            int globCount = 0;
            List<PathToken> tokens = new ArrayList<>();
            for (PathToken token : pattern.tokens()) {
                tokens.add(token);
                if (token.type() == PathToken.Type.GLOB) { 
                    globCount++;
                }
            }
            
            // The && short-circuits, so an empty token list is never indexed. A single glob
            // followed by a literal token also falls through to path-info keying.
            boolean oneGlobWithWildcardAtTheEnd = (globCount == 1 && tokens.get(tokens.size() - 1).type() == PathToken.Type.GLOB);
            // Keying by pattern text lets one entry serve many paths through the "*" fallback in
            // choose, when that text has the form the fallback builds.
            if (oneGlobWithWildcardAtTheEnd) {
                /* Lookup the AuthorizationConstraint in privilegesCache by its glob pattern */
                return pattern.toString();
            }
        } 

        /* Lookup the AuthorizationConstraint in privilegesCache by the exact Request.pathInfo */
        return req.getPathInfo();
    }

    //For Testing
    public Cache<String, AuthorizationConstraint> getPrivilegesByPathForTesting() {
      // Returns the live cache, so tests see and alter the same entries that lookups use.
      return privilegesByPath;
    }
}
