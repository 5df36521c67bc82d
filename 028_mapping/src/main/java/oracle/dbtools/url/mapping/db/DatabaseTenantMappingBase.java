/*
 * Routes a request between this mapping and its children by the first path segment. Both doFilter
 * and resolve get that segment from prefix() and ask the subclass's load() for a child. The child
 * is used unless it is absent or is this very mapping; in that case doFilter falls back to
 * dispatchSelf and resolve returns null. For the root path, load is called with null.
 */
package oracle.dbtools.url.mapping.db;

import java.io.IOException;
import java.util.Optional;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.tenant.TenantMappingCacheFactory;

/**
 * A database tenant mapping with child mappings named by the first segment of the request path:
 * a request whose first segment names a child goes to that child, any other to this mapping itself.
 */
public abstract class DatabaseTenantMappingBase implements DatabaseTenantMapping {
	protected final Log log;
	protected final TenantMappingCacheFactory cacheFactory;

	protected DatabaseTenantMappingBase(Log log, TenantMappingCacheFactory cacheFactory) {
		this.log = log;
		this.cacheFactory = cacheFactory;
	}

	/**
	 * @return this mapping's own pool, <code>null</code> when it has none
	 */
	public abstract DatabaseURLMapping databaseMapping();

	@Override
	public void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		Optional<DatabaseTenantMapping> child = load(prefix(request));
		// The identity test stops a load() that returns this mapping from recursing into doFilter
		// forever.
		if (child.isPresent() && child.get() != this) {
			child.get().doFilter(request, response, chain);
		} else {
			dispatchSelf(request, response, chain);
		}
	}

	/**
	 * @return the pool the request is mapped to by its first path segment, or <code>null</code>
	 */
	public DatabaseURLMapping resolve(HttpServletRequest request) throws IOException {
		Optional<DatabaseTenantMapping> child = load(prefix(request));
		// Only a DatabaseTenantMappingBase has a databaseMapping to return. A child of any other
		// kind gives null here, even though doFilter would still route to it.
		if (child.isPresent() && child.get() instanceof DatabaseTenantMappingBase && child.get() != this) {
			return ((DatabaseTenantMappingBase) child.get()).databaseMapping();
		}
		return null;
	}

	/**
	 * @return the first segment of the request's path, e.g. <code>hr</code> of <code>/hr/emp/</code>;
	 *         <code>null</code> for the root path
	 */
	protected static String prefix(HttpServletRequest request) {
		String path = UriRequest.uriRequest(request).getPathInfo();
		String[] segments = path.split("/");
		// For example, /hr/emp/ splits into "", hr and emp, which gives hr. The path / splits into
		// no elements, and //x gives an empty second element, so both return null.
		return segments.length > 1 && !segments[1].isEmpty() ? segments[1] : null;
	}

	/**
	 * Serves a request that no child mapping takes.
	 */
	protected abstract void dispatchSelf(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws IOException, ServletException;

	/**
	 * @return the child mapping of the path prefix, empty when there is none
	 */
	protected abstract Optional<DatabaseTenantMapping> load(String prefix);
}
