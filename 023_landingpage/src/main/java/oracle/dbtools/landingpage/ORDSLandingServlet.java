package oracle.dbtools.landingpage;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.locale.Localization;
import oracle.dbtools.common.reflect.ClassLoaderResources;
import oracle.dbtools.common.resources.Resources;
import oracle.dbtools.common.resources.ResourcesContainer;
import oracle.dbtools.common.tash.TashResources;
import oracle.dbtools.common.tash.TashTemplate;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.resources.HttpResourceHandler;
import oracle.dbtools.http.resources.HttpResources;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.NodeMappingPolicy;
import oracle.dbtools.plugin.api.http.annotations.NodeMappingSupport;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.io.IOStreams;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.routes.PathTemplateMatch;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.plugin.api.servlet.HttpServletBase;
import oracle.dbtools.url.mapping.util.ServletContextUtil;

/**
 * Servlet which serve the landing page - a few static HTML pages
 */
@Provides
@Dispatches({ @PathTemplate(name = "resources", value = "/_/landing/:resourcePath*"),
		@PathTemplate(name = "index", value = "/_/landing") })
@NodeMappingSupport(NodeMappingPolicy.NOT_ALLOWED)
public class ORDSLandingServlet extends HttpServletBase {
	private final ResourcesContainer resources;
	private final HttpResourceHandler httpResources;
	private final IOStreams streams;
	private final PathTemplates pathTemplates;
	private final Log log;
	private final Connection conn;
	private final Boolean sdwEnabled;
	private final Boolean restSqlEnabled;
    private final String plsqlGatewayMode;
	private final Configuration conf;
	private static final String TEMPLATE_FILENAME = "index.html";
	private static final String DISABLED_CARD_CLASS = "card--disabled";
	private static final String CDB_CARD_CLASS = "card--cdb";
	private static final String SDW_CLASS_PLACEHOLDER = "{{SdwCardClass}}";
	private static final String OAUTH_CLASS_PLACEHOLDER = "{{OauthCardClass}}";
    private static final String APEX_CLASS_PLACEHOLDER = "{{ApexCardClass}}";
	private static final String ENVIRONMENT_TYPE_PLACEHOLDER = "{{environmentType}}";
    private static final String PLSQL_GATEWAY_MODE_DISABLED = "disabled";
    private static final String PLSQL_GATEWAY_MODE_PROXIED = "proxied";
    private static final String PLSQL_GATEWAY_MODE_DIRECT = "direct";

	public static final String LANDING_PAGE_URI = "_/landing";
	private static final long serialVersionUID = -7142876878758842456L;

	/**
	 * init servlet values
	 * @param log
	 * @param pathTemplates
	 * @param streams
	 * @param classLoaderResources
	 * @param sdwEnabled - SDW available
	 * @param restSQLEnabled - REST-enabled SQL available
	 * @param conf
	 * @param httpResources
	 * @param conn
	 * @param suffix
     *
	 */
    @Inject
	ORDSLandingServlet(Log log, PathTemplates pathTemplates, IOStreams streams, ClassLoaderResources classLoaderResources,
			@Named("feature.sdw") Boolean sdwEnabled, @Named("restEnabledSql.active") Boolean restSQLEnabled, Configuration conf,
			HttpResources httpResources, @Optional Connection conn,  @Optional @Named("db.serviceNameSuffix") String suffix) {
		this.log = log;
		this.conn = conn;
		this.pathTemplates = pathTemplates;
		this.streams = streams;
		this.conf = conf;
		// Unboxing throws NullPointerException if either injected flag is null, so both must be
		// bound.
		this.sdwEnabled = sdwEnabled.booleanValue();
		this.restSqlEnabled = restSQLEnabled.booleanValue();
		// May be null when plsql.gateway.mode is unset; the checks below treat null the same as
		// "disabled".
		this.plsqlGatewayMode = this.conf.get("plsql.gateway.mode");
		resources = ResourcesContainer.builder(classLoaderResources).base("landing-page/").build();
		// Static files are looked up under "landing-page/" on the class path and served relative
		// to "_/landing".
		this.httpResources = (HttpResourceHandler) httpResources.serve(resources).basePath(LANDING_PAGE_URI).build();
	}
      
	/**
	 * Controller which serves landing preview page for index path and resources for all other paths
	 * @param req http request
	 * @param resp http response servlet
     *
	 */
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

		PathTemplateMatch match = pathTemplates.matchedTemplate(req);
		EnvironmentType envType = EnvironmentType.UNKNOWN;
		try {
			// The connection is optional; without one, or when the CDB check fails with
			// SQLException, the page shows the environment as "unknown".
			if (conn != null) {
			if (ServletContextUtil.isCDB(conn)){
				envType = EnvironmentType.CDB;
			}else {
				envType = EnvironmentType.PDB;
			}
			}
		}catch (SQLException e) {
			log.finest(e);// no need to throw  exception
		}
		switch (match.name()) {
		case "index":
			// The redirect parameter stops a loop: the redirected request carries redirect=true
			// and is not redirected again.
			if (isCdbAndServicesAreDisabled(envType) && !"true".equalsIgnoreCase(req.getParameter("redirect"))) {
				try {
					// After sendRedirect the method still goes on to the schema-less check and to
					// serveLandingPage on the same response, which is why a failure here is
					// swallowed.
					resp.sendRedirect(req.getRequestURI() + "?redirect=true");
				} catch (Exception e) {
					// NOP
				}
			}
			// The index page is served only at a schema-less root; under a schema it answers 404.
			if (!ServletContextUtil.isSchemaLess(req)) {
				throw new NotFoundException(new Reason[0]);
			}

			serveLandingPage(req, resp,envType);
			break;

		default:
			// Every match other than "index" is the "resources" template and is served as a static
			// file.
			resource(req, resp);
			break;
		}
	}
    
	/**
	 * returns context path (including ORDS home path)
	 * @param request
	 * @return
     *
	 */
    String getContextPath(HttpServletRequest request) {
      return request.getContextPath();
    }


	/**
	 * Serves the landing page, filling in the card classes for the environment and the enabled features
	 * @param req http request
	 * @param resp http response servlet
	 * @param environment environment type CDB or PDB
     *
	 */
	private void serveLandingPage(HttpServletRequest req, HttpServletResponse resp, EnvironmentType environment) throws IOException {
	   // get files from the landing-page resources folder
		Localization l8n = Localization.choose(req);
		Resources resources = l8n.resources(this.resources);
		TashResources templates = new TashResources(log, resources);

		TashTemplate landingPage = getLandingPageTemplate(templates, req);
		// CDB and unknown environments both get the CDB card class; only a PDB gets an empty
		// class.
		String replacementClass = environment != EnvironmentType.CDB && environment != EnvironmentType.UNKNOWN ? "" : CDB_CARD_CLASS;
		String html =landingPage.toString();
		html = html.replace(ENVIRONMENT_TYPE_PLACEHOLDER, environment.getLabel());
        html = html.replace(OAUTH_CLASS_PLACEHOLDER, replacementClass);
		// The SDW card is only enabled when both SDW and REST-enabled SQL are active; otherwise it
		// is greyed out.
		if (sdwEnabled && restSqlEnabled) {
			html = html.replace(SDW_CLASS_PLACEHOLDER, replacementClass);
		} else {
			html = html.replace(SDW_CLASS_PLACEHOLDER, DISABLED_CARD_CLASS);
		}
        // A gateway mode other than null, "disabled", "proxied" or "direct" replaces nothing, so
        // the APEX placeholder stays in the HTML as written.
        if (plsqlGatewayMode == null || PLSQL_GATEWAY_MODE_DISABLED.equals(plsqlGatewayMode)) {
            html = html.replace(APEX_CLASS_PLACEHOLDER, DISABLED_CARD_CLASS);
        } else if (PLSQL_GATEWAY_MODE_PROXIED.equals(plsqlGatewayMode) || PLSQL_GATEWAY_MODE_DIRECT.equals(plsqlGatewayMode)) {
            html = html.replace(APEX_CLASS_PLACEHOLDER, replacementClass);
        }
		StringReader text = new StringReader(html);
		// output the text
		resp.setContentType("text/html");
		// Content type is set before getWriter so the writer is created with the text/html type in
		// place.
		streams.copy(text, resp.getWriter());
		resp.flushBuffer();
	}
	

  
   /**
    * Returns TashTemplate
    * @param resources
    * @param req
    * @return
    * @throws IOException
    */
    private TashTemplate getLandingPageTemplate(TashResources resources, HttpServletRequest req)
        throws IOException {
      TashTemplate landingPageTemplate = resources.template(TEMPLATE_FILENAME);
      return landingPageTemplate;
   }

   
  /**
   * Checks whether the instance is a CDB (or unknown) and both SDW and the PL/SQL gateway are disabled,
   * in which case a call to /_/landing gets redirected.
   * @return
   */
   private Boolean isCdbAndServicesAreDisabled(EnvironmentType environmentType) {
       // Unknown counts as CDB, so a missing connection takes the redirect path too.
       boolean isCdbInstance = environmentType == EnvironmentType.UNKNOWN || environmentType == EnvironmentType.CDB;
       boolean isPlsqlDisabled = plsqlGatewayMode == null || PLSQL_GATEWAY_MODE_DISABLED .equals(plsqlGatewayMode);
       // The redirect happens only when SDW is off and the PL/SQL gateway is off; REST-enabled SQL
       // plays no part here.
       return isCdbInstance && !sdwEnabled && isPlsqlDisabled;
   }

	/**
	 *  handle static resources in _/landing context (CSS, images etc)
	 * @param req http request
	 * @param resp http response servlet
     *
	 */
	private void resource(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		httpResources.service(req, resp);
	}
	private enum EnvironmentType {
		CDB("CDB"), PDB("PDB"), UNKNOWN("unknown");

		private final String label;

        EnvironmentType(String label) {
            this.label = label;
        }

		public String getLabel() {
			return this.label;
		}

	}
}
