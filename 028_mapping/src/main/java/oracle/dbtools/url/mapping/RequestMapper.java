package oracle.dbtools.url.mapping;

import javax.servlet.http.HttpServletRequest;

/**
 * Decides whether a request belongs to a mapping.
 */
public interface RequestMapper {
	boolean matches(HttpServletRequest request);
}
