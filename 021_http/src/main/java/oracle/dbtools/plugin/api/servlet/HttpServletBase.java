/*
 * An abstract servlet base that lets a plug-in add a per-request authorization constraint on top
 * of what its path template declares. The default asks for nothing extra, so subclasses override
 * only when needed.
 */
package oracle.dbtools.plugin.api.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.plugin.api.security.AuthorizationConstraint;

/**
 * The base of plug-in servlets that decide themselves what a request needs to be authorized.
 */
public abstract class HttpServletBase extends HttpServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * @return the constraint the request must meet, <code>null</code> when it needs none beyond
	 *         what the path template declares
	 */
	public AuthorizationConstraint getConstraint(HttpServletRequest request) throws ServletException, IOException {
		return null;
	}
}
