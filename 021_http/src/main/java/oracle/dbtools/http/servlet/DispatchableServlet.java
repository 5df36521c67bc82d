package oracle.dbtools.http.servlet;

import javax.servlet.Servlet;
import javax.servlet.ServletRequest;

import oracle.dbtools.dispatch.Dispatchable;

/**
 * A servlet that tells which requests it serves.
 */
public interface DispatchableServlet extends Servlet, Dispatchable<ServletRequest> {
	/**
	 * The request attribute holding the score the chosen servlet got for the request.
	 */
	String DISPATCH_SCORE_ATTRIBUTE = "oracle.dbtools.http.servlet.dispatch.score";
}
