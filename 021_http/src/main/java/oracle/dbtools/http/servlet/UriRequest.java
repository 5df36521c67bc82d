/*
 * Splits a servlet request into the request URI, the path below the context and servlet paths, the
 * query string, and an absolute base URI built from scheme, host, port and that prefix. The static
 * factory does all the derivation and keeps only strings. The getters decode or parse those
 * strings again on every call. The base always ends with a slash, so resolveLocation can treat a
 * location as relative to the servlet's root.
 */
package oracle.dbtools.http.servlet;

import java.net.URI;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.util.URLEncoding;
import oracle.dbtools.plugin.api.collections.MultiMap;

/**
 * The parts of a request's URI the application works with: the path below the servlet, raw and
 * decoded, and the query parameters.
 */
public final class UriRequest {
	private static final FormData FORM_DATA = new FormData();

	private final String requestURI;
	private final String rawPathInfo;
	private final String queryString;
	private final String base;

	private UriRequest(String requestURI, String rawPathInfo, String queryString, String base) {
		this.requestURI = requestURI;
		this.rawPathInfo = rawPathInfo;
		this.queryString = queryString;
		this.base = base;
	}

	/**
	 * A request that is not an HTTP request has the root path and no parameters.
	 */
	public static UriRequest uriRequest(ServletRequest request) {
		if (!(request instanceof HttpServletRequest)) {
			// Without HTTP data the base is only a slash, so resolved locations come out as
			// absolute paths with no scheme or host.
			return new UriRequest("/", "/", null, "/");
		}
		HttpServletRequest http = (HttpServletRequest) request;
		String uri = http.getRequestURI();
		String prefix = nullToEmpty(http.getContextPath()) + nullToEmpty(http.getServletPath());
		// Example: URI /ords/api/x with context /ords and servlet /api gives /x. When the URI does
		// not start with the prefix, the container's path info is used instead, and that one is
		// already decoded.
		String raw = uri.startsWith(prefix) ? uri.substring(prefix.length()) : nullToEmpty(http.getPathInfo());
		if (raw.isEmpty()) {
			// An empty remainder, as for /ords/api itself, becomes the root, so the path below the
			// servlet always starts with a slash.
			raw = "/";
		}
		String scheme = http.getScheme();
		int port = http.getServerPort();
		boolean defaultPort = ("http".equals(scheme) && port == 80) || ("https".equals(scheme) && port == 443);
		String base = scheme + "://" + http.getServerName() + (defaultPort || port <= 0 ? "" : ":" + port) + prefix
				+ "/";
		return new UriRequest(uri, raw, http.getQueryString(), base);
	}

	private static String nullToEmpty(String text) {
		return text == null ? "" : text;
	}

	/**
	 * @return the decoded path below the servlet, starting with a slash
	 */
	public String getPathInfo() {
		return URLEncoding.decode(rawPathInfo);
	}

	/**
	 * @return the path below the servlet as it was sent
	 */
	public String getRawPathInfo() {
		return rawPathInfo;
	}

	public String getRequestURI() {
		return requestURI;
	}

	public MultiMap<String, String> getQueryParameters() {
		return getQueryParameters(true);
	}

	public MultiMap<String, String> getQueryParameters(boolean decode) {
		// The shared parser runs on each call, never at construction, and the query string is null
		// when the request had none.
		return FORM_DATA.parse(decode, queryString);
	}

	/**
	 * @param location a path relative to the servlet's root, e.g. <code>metadata-catalog/</code>
	 * @return the absolute URI of the location
	 */
	public String resolveLocation(String location) {
		String relative = location.startsWith("/") ? location.substring(1) : location;
		return URI.create(base).resolve(relative).toString();
	}

	public String resolveLocation(URI location) {
		// Absolute URIs come back unchanged, while relative ones take the string overload and so
		// lose a leading slash too.
		return location.isAbsolute() ? location.toString() : resolveLocation(location.toString());
	}

	@Override
	public String toString() {
		// Rebuilds the target as sent, without scheme or host, e.g. /ords/api/x?a=1.
		return requestURI + (queryString == null ? "" : "?" + queryString);
	}
}
