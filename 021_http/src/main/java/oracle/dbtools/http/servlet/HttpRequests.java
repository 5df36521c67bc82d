/*
 * Stateless injectable helpers: one tells whether a request's method is read-only, the other
 * starts a builder for an altered copy of a request.
 */
package oracle.dbtools.http.servlet;

import jakarta.inject.Inject;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.http.HttpMethod;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Request helpers.
 */
@Provides
public class HttpRequests {
	@Inject
	public HttpRequests() {
	}

	/**
	 * @return whether the request only reads (GET, HEAD, OPTIONS)
	 */
	public boolean isRead(HttpServletRequest request) {
		HttpMethod method = HttpMethod.method(request);
		// A null from HttpMethod.method counts as not a read rather than failing.
		return method != null && method.isRead();
	}

	/**
	 * @return a builder of a changed copy of the request
	 */
	public HttpServletRequestBuilder modify(HttpServletRequest request) {
		return new HttpServletRequestBuilder(request);
	}
}
