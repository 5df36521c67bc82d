/*
 * Rebuilds the full URI of a servlet request and resolves references against a base URI.
 */
package oracle.dbtools.common.util;

import java.net.URI;

import javax.servlet.http.HttpServletRequest;

/**
 * URI helpers.
 */
public final class URIs {
	private URIs() {
	}

	/**
	 * @return the URI the request was made to, with its query
	 */
	public static URI uri(HttpServletRequest request) {
		StringBuffer url = request.getRequestURL();
		// getRequestURL leaves out the query, so it is appended when present.
		if (request.getQueryString() != null) {
			url.append('?').append(request.getQueryString());
		}
		// URI.create throws IllegalArgumentException when the rebuilt text is not a valid URI.
		return URI.create(url.toString());
	}

	/**
	 * @return the reference resolved against the base, e.g. <code>./</code> gives the base's folder
	 */
	public static URI resolve(URI base, String reference) {
		return base.resolve(reference);
	}
}
