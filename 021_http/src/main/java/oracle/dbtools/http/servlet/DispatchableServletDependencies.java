/*
 * Bundles the log and the servlet context for injection into dispatchable servlets. The context is
 * optional, so it is null when none is available, and DispatchableServletAdaptor then builds
 * configs without one.
 */
package oracle.dbtools.http.servlet;

import jakarta.inject.Inject;

import javax.servlet.ServletContext;

import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * What every dispatchable servlet needs: the log and the servlet context it runs in.
 */
@Provides
public class DispatchableServletDependencies {
	private final Log log;
	private final ServletContext context;

	@Inject
	public DispatchableServletDependencies(Log log, @Optional ServletContext context) {
		this.log = log;
		this.context = context;
	}

	public Log log() {
		return log;
	}

	/**
	 * @return the servlet context, <code>null</code> outside a servlet container
	 */
	public ServletContext context() {
		return context;
	}
}
