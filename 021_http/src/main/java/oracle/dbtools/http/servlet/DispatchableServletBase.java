/*
 * Gives HttpServlet subclasses the DispatchableServlet contract plus shared dependencies;
 * canDispatch is left for each subclass to implement.
 */
package oracle.dbtools.http.servlet;

import javax.servlet.http.HttpServlet;

/**
 * The base of servlets that decide themselves, in {@link #canDispatch}, which requests they serve.
 */
public abstract class DispatchableServletBase extends HttpServlet implements DispatchableServlet {
	private static final long serialVersionUID = 1L;

	/**
	 * Transient because HttpServlet is serializable; a deserialized instance has null
	 * dependencies.
	 */
	private final transient DispatchableServletDependencies deps;

	protected DispatchableServletBase(DispatchableServletDependencies deps) {
		this.deps = deps;
	}

	protected DispatchableServletDependencies dependencies() {
		return deps;
	}
}
