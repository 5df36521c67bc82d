/*
 * Implementations receive the web application's ServletContext on both calls.
 */
package oracle.dbtools.entrypoint;

import javax.servlet.ServletContext;

/**
 * A service told when the web application starts and stops.
 */
public interface WebApplicationLifeCycle {
	void startup(ServletContext servletContext);

	void shutdown(ServletContext servletContext);
}
