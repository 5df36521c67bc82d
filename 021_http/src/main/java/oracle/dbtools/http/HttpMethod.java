/*
 * Maps servlet request methods onto a fixed enum and tells reading methods from the others.
 */
package oracle.dbtools.http;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * The HTTP methods.
 */
public enum HttpMethod {
	GET, HEAD, POST, PUT, DELETE, OPTIONS, PATCH, TRACE;

	/**
	 * @return the request's method, or <code>null</code> for a method not listed here
	 */
	public static HttpMethod method(HttpServletRequest request) {
		try {
			// The name is upper-cased in the root locale, so "get" gives GET. An unknown name
			// throws IllegalArgumentException and a null request or method throws
			// NullPointerException; both become null.
			return valueOf(request.getMethod().toUpperCase(Locale.ROOT));
		} catch (IllegalArgumentException | NullPointerException e) {
			return null;
		}
	}

	/**
	 * @return the method as sent in a request, e.g. <code>GET</code>
	 */
	public String method() {
		return name();
	}

	/**
	 * @return whether the method only reads
	 */
	public boolean isRead() {
		return this == GET || this == HEAD || this == OPTIONS;
	}
}
