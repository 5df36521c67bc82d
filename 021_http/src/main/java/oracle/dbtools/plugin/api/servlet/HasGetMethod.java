/*
 * A servlet that can be asked for its GET answer on demand, for example so an entity tag can be
 * computed over it.
 */
package oracle.dbtools.plugin.api.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A servlet whose GET answer can be made on request, e.g. to compute an entity tag.
 */
public interface HasGetMethod {
	void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;
}
