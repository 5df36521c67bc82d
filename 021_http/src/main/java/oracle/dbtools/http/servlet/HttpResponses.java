/*
 * Creates in-memory responses that take on the request's character encoding; SyntheticHttpResponse
 * falls back to UTF-8 when the request declares none.
 */
package oracle.dbtools.http.servlet;

import jakarta.inject.Inject;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Response helpers.
 */
@Provides
public class HttpResponses {
	@Inject
	public HttpResponses() {
	}

	/**
	 * @return a response kept in memory, for a request served internally
	 */
	public SyntheticHttpResponse response(HttpServletRequest request) {
		return new SyntheticHttpResponse(request.getCharacterEncoding());
	}
}
