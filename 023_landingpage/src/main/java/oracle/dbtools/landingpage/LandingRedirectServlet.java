package oracle.dbtools.landingpage;

import jakarta.inject.Inject;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.dispatch.DispatchableResourceType;
import oracle.dbtools.http.HttpMethod;
import oracle.dbtools.http.dispatch.PriorityDispatchScore;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.servlet.DispatchableServlet;
import oracle.dbtools.http.servlet.DispatchableServletBase;
import oracle.dbtools.http.servlet.DispatchableServletDependencies;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.url.mapping.util.ServletContextUtil;

/**
 * Servlet that is accessed to look into the settings to land a user on a particular page
 */
@Provides(DispatchableServlet.class)
public class LandingRedirectServlet extends DispatchableServletBase {
	private static final long serialVersionUID = 2980429713786816799L;
	private final String defaultPage;
	private static final String LANDING_PAGE_PROPERTY_VALUE = "landing";

	@Inject
	LandingRedirectServlet(DispatchableServletDependencies deps, Configuration conf) {
		super(deps);
		defaultPage = conf.get("misc.defaultPage", LANDING_PAGE_PROPERTY_VALUE);
	}
  

  
 /**
 * checks if request corresponds with required landing page
 * @param request - servlet request
 * @return - dispatch score
 */
  @Override
  public DispatchScore canDispatch(ServletRequest request) {
		// Only claims requests while misc.defaultPage is left at "landing"; any other configured
		// value turns this servlet off for every request.
		if (!(request instanceof HttpServletRequest) || !LANDING_PAGE_PROPERTY_VALUE.equals(defaultPage))
			return DispatchScore.CANNOT_DISPATCH;

		HttpServletRequest httpRequest = (HttpServletRequest) request;

    // Only GET is redirected, so other methods at the root fall through to whatever else can
    // dispatch them.
    if (!HttpMethod.GET.equals(HttpMethod.method(httpRequest))) return DispatchScore.CANNOT_DISPATCH;
		String pathInfo = httpRequest.getPathInfo();
		// A null or "/" path info is the only shape a root request can take; anything longer
		// belongs to another servlet.
		if (null != pathInfo && !"/".equals(pathInfo)) {
        return DispatchScore.CANNOT_DISPATCH;
      }
		String path = httpRequest.getRequestURI();
        // remove contextPath as wildcards at the start of path (/////em) become part of the request
        // but not part of path info. If request matches as path info and is identical then we have a root path
		path = path.substring(httpRequest.getContextPath().length());
    
		// The score of Integer.MAX_VALUE makes this win over every other candidate for the bare
		// root, but only when the context-stripped URI equals the path info ignoring case.
		return path.equalsIgnoreCase(pathInfo) ? new PriorityDispatchScore(DispatchableResourceType.BUILT_IN_RESOURCE, Integer.MAX_VALUE)
		                                : DispatchScore.CANNOT_DISPATCH;
  }
  
  /**
   * Redirects to main landing page 
   * @param httpRequest servlet http request
   * @param httpResponse servlet http response
   *
   */
  protected void doGet(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws ServletException, IOException {
		String path = httpRequest.getRequestURI();
        // remove contextPath as wildcards at the start of path (/////em) become part of the request
        // but not part of path info. If request matches as path info and is identical then we have a root path
		path = path.substring(httpRequest.getContextPath().length());
		
	    // Splitting "/" or "" yields an empty array, so a zero length means the request named
	    // nothing below the context.
	    String[] parts = path.split("/");
	    Boolean isSchemaLess = ServletContextUtil.isSchemaLess(httpRequest);
        Boolean isRootRequest = parts.length == 0;
	    		
        // canDispatch already checked the default page, but doGet checks again because it can be
        // reached without that check.
        if (isRootRequest && LANDING_PAGE_PROPERTY_VALUE.equals(defaultPage) && isSchemaLess) {
		    // The constant has no leading slash, so a root URI ending in "/" (e.g. "/ords/")
		    // becomes "/ords/_/landing".
		    String defaultLocationURL = httpRequest.getRequestURI() + ORDSLandingServlet.LANDING_PAGE_URI;
          httpResponse.sendRedirect(defaultLocationURL);
        	
        } else {
    		// Requests that do not reach a schema-less root get a 404 rather than a redirect.
    		throw new NotFoundException(new Reason[0]);
         }
  } 

}
