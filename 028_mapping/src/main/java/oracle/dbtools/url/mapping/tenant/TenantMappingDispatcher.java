/*
 * Runs a tenant mapping's filter for a request. If that throws IllegalStateException, it retries
 * once with a replacement that the refresh function builds from the request and the failed
 * mapping.
 */
package oracle.dbtools.url.mapping.tenant;

import java.io.IOException;
import java.util.Optional;
import java.util.function.BiFunction;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.db.DatabaseTenantMapping;

/**
 * Passes a request on to a tenant mapping. When the mapping fails, it is refreshed once and the
 * request passed to the refreshed mapping.
 */
public final class TenantMappingDispatcher<T extends DatabaseTenantMapping> {
	private final Log log;
	private final BiFunction<HttpServletRequest, T, Optional<T>> refresh;

	public TenantMappingDispatcher(Log log, BiFunction<HttpServletRequest, T, Optional<T>> refresh) {
		this.log = log;
		this.refresh = refresh;
	}

	/**
	 * @throws NotFoundException when there is no mapping
	 */
	public void dispatch(T mapping, HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		if (mapping == null) {
			// A null mapping means nothing matched the request, and the request is answered as not
			// found.
			throw new NotFoundException();
		}
		try {
			mapping.doFilter(request, response, chain);
		} catch (IllegalStateException e) {
			log.fine("Refreshing the mapping after: " + e);
			Optional<T> refreshed = refresh.apply(request, mapping);
			// An empty refresh, or one that returns the same instance, would only fail again, so
			// the first error is rethrown. A failure of the refreshed mapping propagates with no
			// further retry.
			if (!refreshed.isPresent() || refreshed.get() == mapping) {
				throw e;
			}
			refreshed.get().doFilter(request, response, chain);
		}
	}
}
