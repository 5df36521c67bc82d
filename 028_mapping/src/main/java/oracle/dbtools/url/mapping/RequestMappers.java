/*
 * Builds request mappers: one that takes every request, one keyed by host name, and one keyed by
 * the first path segment. The path-prefix mapper wraps a matched request in PrefixedRequest. That
 * wrapper moves the segment from the path info into the servlet path, so handlers see paths
 * relative to the mapping.
 */
package oracle.dbtools.url.mapping;

import jakarta.inject.Inject;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import oracle.dbtools.common.util.URLEncoding;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Makes request mappers.
 */
@Provides
public class RequestMappers {
	@Inject
	public RequestMappers() {
	}

	/**
	 * @return the mapper of every request
	 */
	public RequestMapper anyPath() {
		return request -> true;
	}

	/**
	 * @return the mapper of the requests made to the host name
	 */
	public RequestMapper host(String host) {
		// Host names are compared ignoring case, and a request with no server name never matches.
		return request -> request.getServerName() != null && request.getServerName().equalsIgnoreCase(host);
	}

	/**
	 * @return the mapper of the requests whose path starts with the prefix segment, e.g.
	 *         <code>hr</code> maps <code>/hr</code> and <code>/hr/emp/</code>, which its handlers
	 *         see as <code>/</code> and <code>/emp/</code>
	 */
	public RequestMapper pathPrefix(String prefix) {
		String lower = prefix.toLowerCase(Locale.ROOT);
		return new RequestMapper() {
			@Override
			public boolean matches(HttpServletRequest request) {
				String path = UriRequest.uriRequest(request).getPathInfo().toLowerCase(Locale.ROOT);
				// Both sides are lower-cased, so prefix HR matches /hr/emp and /Hr. Prefix hr does
				// not match /hrx, because the segment must end at the end of the path or at a
				// slash.
				return path.equals("/" + lower) || path.startsWith("/" + lower + "/");
			}

			@Override
			public HttpServletRequest mapped(HttpServletRequest request) {
				// This relies on matches having returned true, since a root path leaves split no
				// second element. The segment is taken from the raw path info, keeping its case
				// and escapes: servlet path /api and raw path /Hr%20x/emp give servlet path
				// /api/Hr%20x.
				return prefixed(request, (request.getServletPath() == null ? "" : request.getServletPath()) + "/"
						+ UriRequest.uriRequest(request).getRawPathInfo().split("/")[1]);
			}
		};
	}

	/**
	 * @return the request as the handlers of a mapping named by the start of the path see it: the
	 *         servlet path is that start (raw, after the context path), the path info what follows
	 */
	public static HttpServletRequest prefixed(HttpServletRequest request, String servletPath) {
		return new PrefixedRequest(request, servletPath);
	}

	/**
	 * A request whose path info has given its start to the servlet path.
	 */
	private static final class PrefixedRequest extends HttpServletRequestWrapper {
		private final String servletPath;

		PrefixedRequest(HttpServletRequest request, String servletPath) {
			super(request);
			this.servletPath = servletPath;
		}

		@Override
		public String getServletPath() {
			return servletPath;
		}

		@Override
		public String getPathInfo() {
			// Takes the raw URI after the context path and the new servlet path, then decodes it.
			// URI /ords/hr/emp/ with context /ords and servlet path /hr gives /emp/, while URI
			// /ords/hr gives null.
			String rest = getRequestURI().substring(getContextPath().length() + servletPath.length());
			return rest.isEmpty() ? null : URLEncoding.decode(rest);
		}
	}
}
