/*
 * Wraps a plain servlet so a dispatcher can route to it. canDispatch asks the DispatchMetaData,
 * and service initializes the servlet on first use, records the score, then delegates. The other
 * lifecycle calls pass straight through to the wrapped servlet.
 */
package oracle.dbtools.http.servlet;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.http.dispatch.DispatchMetaData;

/**
 * Makes a servlet with path templates dispatchable: it serves the requests its templates match.
 * Before the servlet serves a request, the request gets the score of the matched template as the
 * {@link DispatchableServlet#DISPATCH_SCORE_ATTRIBUTE} attribute.
 */
public class DispatchableServletAdaptor implements DispatchableServlet {
	private final DispatchMetaData metadata;
	private final Servlet servlet;
	private final DispatchableServletDependencies deps;
	/**
	 * Set only after the wrapped servlet's init returns, so a container that calls init first
	 * bypasses the lazy path in service.
	 */
	private boolean initialized;

	public DispatchableServletAdaptor(DispatchMetaData metadata, Servlet servlet, DispatchableServletDependencies deps) {
		this.metadata = metadata;
		this.servlet = servlet;
		this.deps = deps;
	}

	@Override
	public DispatchScore canDispatch(ServletRequest request) {
		return metadata.canDispatch(request);
	}

	@Override
	public void service(ServletRequest request, ServletResponse response) throws ServletException, IOException {
		if (!initialized) {
			// Without a prior init, a synthesized config named after the servlet's class is used;
			// if that init throws, initialized stays false and the next request tries again.
			init(config(servlet.getClass().getName()));
		}
		// Evaluates canDispatch again for this request, so the stored score is the metadata's
		// answer at service time.
		request.setAttribute(DISPATCH_SCORE_ATTRIBUTE, canDispatch(request));
		servlet.service(request, response);
	}

	@Override
	public void init(ServletConfig config) throws ServletException {
		servlet.init(config);
		initialized = true;
	}

	@Override
	public ServletConfig getServletConfig() {
		return servlet.getServletConfig();
	}

	@Override
	public String getServletInfo() {
		return servlet.getServletInfo();
	}

	@Override
	public void destroy() {
		servlet.destroy();
	}

	/**
	 * @return the adapted servlet
	 */
	public Servlet servlet() {
		return servlet;
	}

	private ServletConfig config(String name) {
		// The context is null when no dependencies were given or they hold none; the config offers
		// no init parameters.
		ServletContext context = deps == null ? null : deps.context();
		return new ServletConfig() {
			@Override
			public String getServletName() {
				return name;
			}

			@Override
			public ServletContext getServletContext() {
				return context;
			}

			@Override
			public String getInitParameter(String param) {
				return null;
			}

			@Override
			public Enumeration<String> getInitParameterNames() {
				return Collections.emptyEnumeration();
			}
		};
	}

	@Override
	public String toString() {
		return "DispatchableServletAdaptor [servlet=" + servlet.getClass().getName() + "]";
	}
}
