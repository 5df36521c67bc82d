/*
 * Starts the plug-in services over HTTP. It reads the port, context path and document root from
 * the configuration folder, scans the plug-in packages into a ServiceContainer, and gives that
 * container the log, configuration, an identity domain and the folder path. It then mounts one
 * dispatcher servlet for every path under the context path, plus an optional static-file handler,
 * and starts Jetty. The ServletContext can only be given to the container once the servlet handler
 * exists, so it is added after the handler and before the server starts.
 */
package oracle.dbtools.standalone;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.common.version.Version;
import oracle.dbtools.conf.fs.LocalConfiguration;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * The standalone HTTP server: serves the plug-in servlets on Jetty.
 * <p>
 * Settings come from <code>global/settings.xml</code> of the configuration folder:
 * <code>standalone.http.port</code> (default 8080), <code>standalone.context.path</code> (default
 * <code>/rest</code>) and <code>standalone.doc.root</code> (a folder of static files served at
 * <code>/</code>, optional).
 * <p>
 * Start: <code>java -cp "target/classes:target/lib/*" oracle.dbtools.standalone.StandaloneServer CONFIG_FOLDER</code>
 */
public final class StandaloneServer {
	/** the packages whose {@code @Provides} classes are served */
	private static final String[] PLUGIN_PACKAGES = { "oracle.dbtools.auth", "oracle.dbtools.cache",
			"oracle.dbtools.common", "oracle.dbtools.conf", "oracle.dbtools.events", "oracle.dbtools.http",
			"oracle.dbtools.json", "oracle.dbtools.landingpage", "oracle.dbtools.oauth", "oracle.dbtools.rest",
			"oracle.dbtools.standalone", "oracle.dbtools.url", "oracle.dbtools.jdbc.pools" };

	private final Server jetty;
	private final ServiceContainer container;

	private StandaloneServer(Server jetty, ServiceContainer container) {
		this.jetty = jetty;
		this.container = container;
	}

	public static void main(String[] args) throws Exception {
		// A wrong argument count exits with status 2.
		if (args.length != 1) {
			System.err.println("Usage: StandaloneServer CONFIG_FOLDER");
			System.exit(2);
		}
		StandaloneServer server = start(Paths.get(args[0]));
		System.out.println("Serving on port " + server.port());
		// Blocks the main thread until Jetty stops.
		server.jetty.join();
	}

	/**
	 * Starts serving the configuration folder's settings.
	 */
	public static StandaloneServer start(Path confFolder) throws Exception {
		Log log = Log.logger("oracle.dbtools.standalone");
		LocalConfiguration conf = new LocalConfiguration(log, confFolder);
		// Integer.parseInt throws on text that is not a number; port() later reports the port
		// actually bound, which differs when 0 is configured.
		int port = Integer.parseInt(setting(conf, StandaloneSettings.HTTP_PORT));
		// The default here is "/" plus the product abbreviation, not a StandaloneSettings default.
		String contextPath = conf.get(StandaloneSettings.CONTEXT_PATH, "/" + Version.INSTANCE.getProductAbbreviation());
		String docRoot = conf.get(StandaloneSettings.DOC_ROOT);

		// Values given here are found before any scanned service of the same type.
		ServiceContainer container = ServiceContainer.scan(StandaloneServer.class.getClassLoader(), PLUGIN_PACKAGES)
				.instance(Log.class, log).instance(Configuration.class, conf)
				.instance(IdentityDomain.class, IdentityDomain.none()).named("conf-folder", confFolder);

		Server jetty = new Server(port);
		ServletContextHandler plugins = new ServletContextHandler(ServletContextHandler.SESSIONS);
		plugins.setContextPath(contextPath);
		plugins.addServlet(new ServletHolder(new PluginDispatcherServlet(container, log)), "/*");
		// Comes from the handler just built, so it can only be given now.
		container.instance(javax.servlet.ServletContext.class, plugins.getServletContext());
		HandlerList handlers = new HandlerList();
		handlers.addHandler(plugins);
		// Added after the plugins, so HandlerList tries the plugin context first; a doc root that
		// is unset or not a folder is skipped.
		if (docRoot != null && java.nio.file.Files.isDirectory(Paths.get(docRoot))) {
			handlers.addHandler(staticFiles(docRoot));
		}
		jetty.setHandler(handlers);
		jetty.start();
		return new StandaloneServer(jetty, container);
	}

	private static Handler staticFiles(String docRoot) throws IOException {
		ResourceHandler files = new ResourceHandler();
		files.setResourceBase(docRoot);
		// Directories are not listed.
		files.setDirectoriesListed(false);
		ContextHandler context = new ContextHandler("/");
		context.setHandler(files);
		return context;
	}

	private static String setting(Configuration conf, String name) {
		String value = conf.get(name);
		// String.valueOf turns the default into text for the caller, e.g. a default of 8080
		// becomes "8080".
		return value != null ? value : String.valueOf(StandaloneSettings.settings().get(name).defaultValue());
	}

	/**
	 * @return the port the server listens on
	 */
	public int port() {
		// The first connector is the one Server(port) created.
		return ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
	}

	ServiceContainer container() {
		return container;
	}

	public void stop() throws Exception {
		jetty.stop();
	}
}
