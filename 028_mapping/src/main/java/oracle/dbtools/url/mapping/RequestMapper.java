/*
 * Tests whether a request belongs to a mapping, and gives the view of the request that the
 * mapping's handlers receive, which by default is unchanged.
 */
package oracle.dbtools.url.mapping;

import javax.servlet.http.HttpServletRequest;

/**
 * Decides whether a request belongs to a mapping.
 */
public interface RequestMapper {
	boolean matches(HttpServletRequest request);

	/**
	 * @return the request as the mapping's handlers see it: the request itself, unless the mapping
	 *         is named by a part of the path, which the handlers then do not see
	 */
	default HttpServletRequest mapped(HttpServletRequest request) {
		return request;
	}
}
