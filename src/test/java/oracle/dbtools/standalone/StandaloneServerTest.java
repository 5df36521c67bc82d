/*
 * Starts one StandaloneServer from a configuration folder built in start, then sends HTTP requests
 * and checks status codes, headers and bodies. The folder holds global settings with port 0, and
 * three Basic-auth users stored as salted SHA-256 hashes. It also holds the pools "default" and
 * "sales", a "bad" pool with a wrong password, a base path for sales and one module with a
 * JavaScript handler. BindRecorder is registered ahead of the other JDBC drivers, so the last
 * prepared call on the default database can be read after a request. Tests share the server, the
 * recorder and the databases, and catalog sets up each database at most once.
 */
package oracle.dbtools.standalone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jakarta.inject.Inject;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.types.TypeQualifier;
import oracle.jdbc.OracleDriver;

public class StandaloneServerTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static final String DEFAULT_DB = "jdbc:oracle:thin:@//localhost:1521/STANDALONETEST";
	private static final String SALES_DB = "jdbc:oracle:thin:@//localhost:1521/STANDALONESALES";
	/**
	 * Shared by all tests. It keeps only the most recent prepareCall, so a test must make its own
	 * request before reading it.
	 */
	private static final BindRecorder RECORDER = new BindRecorder();
	/**
	 * URLs of databases whose catalog tables already exist, changed only inside the synchronized
	 * catalog method.
	 */
	private static final Set<String> CATALOGS = new HashSet<>();

	private static StandaloneServer server;
	private static Path conf;

	@BeforeClass
	public static void start() throws Exception {
		conf = tmp.getRoot().toPath();
		Files.createDirectories(conf.resolve("global"));
		Files.writeString(conf.resolve("global/settings.xml"), properties("<entry key=\"standalone.http.port\">0</entry>"));
		// Each value is "sha256:", the salt, ":", the Base64 SHA-256 of salt plus password, then
		// ";" and the role. Admin's salt s1 and password pw1 give sha256("s1pw1"), so requests log
		// in as admin:pw1.
		Files.writeString(conf.resolve("global/credentials.xml"), properties(
				"<entry key=\"admin\">sha256:s1:" + sha256("s1pw1") + ";Listener Administrator</entry>"
						+ "<entry key=\"dev\">sha256:s2:" + sha256("s2pw2") + ";SQL Developer</entry>"
						+ "<entry key=\"client1\">sha256:s3:" + sha256("s3secret") + ";OAuth2 Client Application</entry>"));
		pool("default", DEFAULT_DB, "APP", "pw");
		pool("sales", SALES_DB, "SALES", "pw");
		// Points at the default database with a password that fails, for the 503 test.
		pool("bad", DEFAULT_DB, "APP", "wrong");
		// Maps the sales pool to the base path /shop2, so /rest/shop2/... is served by it as well
		// as /rest/sales/....
		Files.writeString(conf.resolve("url-mapping.xml"), "<pool-config xmlns=\"http://xmlns.oracle.com/apex/pool-config\">"
				+ "<pool name=\"sales\" base-path=\"/shop2\"/></pool-config>");
		Files.createDirectories(conf.resolve("global/modules"));
		// The module serves GET /hello/greeting/:name with a JavaScript handler whose JSON reply
		// uses the URI parameter.
		Files.writeString(conf.resolve("global/modules/hello.xml"), "<module xmlns=\"http://xmlns.oracle.com/apex/resource-template\" "
				+ "name=\"hello\" uri-prefix=\"/hello/\"><template pattern=\"greeting/:name\"><handler method=\"GET\" "
				+ "source-type=\"mle/javascript\"><content>(req, resp) => { resp.json({greeting: 'Hello ' + "
				+ "req.uri_parameters.name}); }</content></handler></template></module>");
		// the stand-in database creates APP with its first logon's password
		DriverManager.getConnection(DEFAULT_DB, "APP", "pw").close();
		// DriverManager tries drivers in registration order. Taking all drivers out and
		// registering RECORDER first puts it ahead of the Oracle driver for the default database's
		// URL.
		List<Driver> drivers = Collections.list(DriverManager.getDrivers());
		for (Driver d : drivers) {
			DriverManager.deregisterDriver(d);
		}
		DriverManager.registerDriver(RECORDER);
		for (Driver d : drivers) {
			DriverManager.registerDriver(d);
		}
		// The server starts after RECORDER is in place, so the connections it opens to the default
		// database go through the recorder.
		server = StandaloneServer.start(conf);
	}

	/**
	 * Writes databases/<name>/pool.xml with the URL, user name and password entries.
	 */
	private static void pool(String name, String url, String user, String password) throws Exception {
		Files.createDirectories(conf.resolve("databases/" + name));
		Files.writeString(conf.resolve("databases/" + name + "/pool.xml"), properties("<entry key=\"db.url\">" + url
				+ "</entry><entry key=\"db.username\">" + user + "</entry><entry key=\"db.password\">" + password + "</entry>"));
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
		// Only RECORDER is deregistered; the drivers put back in start stay registered.
		DriverManager.deregisterDriver(RECORDER);
	}

	@Test
	public void landingPageAndItsRedirect() throws Exception {
		HttpURLConnection root = get("/rest/", null);
		// request turns off redirect following, so the 302 and its Location header can be checked.
		assertEquals(302, root.getResponseCode());
		assertTrue(root.getHeaderField("Location").endsWith("/rest/_/landing"));
		HttpURLConnection page = get("/rest/_/landing?redirect=true", null);
		assertEquals(200, page.getResponseCode());
		String html = body(page);
		// the container (SYS_CONTEXT CON_NAME) is the pool's database, not the root of a multitenant one
		assertTrue(html, html.contains("<span class=\"environment\">PDB</span>") && !html.contains("{{"));
	}

	@Test
	public void oauthStaticPage() throws Exception {
		HttpURLConnection page = get("/rest/oauth/", null);
		assertEquals(200, page.getResponseCode());
		String html = body(page);
		// The page links to oauth/reset but not to oauth/token.
		assertTrue(html.contains("<h1>OAuth</h1>") && html.contains("oauth/reset") && !html.contains("oauth/token"));
		HttpURLConnection again = get("/rest/oauth/", null);
		// Sending back the first response's ETag in If-None-Match gets 304 with no body.
		again.setRequestProperty("If-None-Match", page.getHeaderField("ETag"));
		assertEquals(304, again.getResponseCode());
	}

	@Test
	public void signOutRedirectsToTheSignOutPage() throws Exception {
		HttpURLConnection signOut = get("/rest/_/sso/sign-out?end_url=/home", null);
		assertEquals(302, signOut.getResponseCode());
		// The end_url value comes back percent-encoded in the Location, "/" as %2F.
		assertTrue(signOut.getHeaderField("Location").endsWith("/oamsso/logout.html?end_url=%2Fhome"));
	}

	@Test
	public void configurationNeedsThePrivilege() throws Exception {
		HttpURLConnection anonymous = get("/rest/_/conf", null);
		// Without credentials the answer is 401 with a Basic challenge, and a wrong password is
		// also 401. dev logs in (salt s2, password pw2) but lacks the Listener Administrator role,
		// so it gets 403.
		assertEquals(401, anonymous.getResponseCode());
		assertEquals("Basic realm=\"Restricted\"", anonymous.getHeaderField("WWW-Authenticate"));
		assertEquals(401, get("/rest/_/conf", "admin:wrong").getResponseCode());
		assertEquals(403, get("/rest/_/conf", "dev:pw2").getResponseCode());
	}

	@Test
	public void configurationZipGetAndPut() throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("databases/db1/pool.xml"));
			out.write(properties("<entry key=\"db.hostname\">localhost</entry>").getBytes(StandardCharsets.UTF_8));
		}
		HttpURLConnection put = request("PUT", "/rest/_/conf", "admin:pw1");
		put.setRequestProperty("Content-Type", "application/zip");
		put.setDoOutput(true);
		try (OutputStream out = put.getOutputStream()) {
			out.write(zip.toByteArray());
		}
		// 204 means the zip was unpacked into the configuration folder, adding
		// databases/db1/pool.xml next to the files written in start.
		assertEquals(204, put.getResponseCode());
		assertTrue(Files.exists(conf.resolve("databases/db1/pool.xml")));

		HttpURLConnection get = get("/rest/_/conf", "admin:pw1");
		assertEquals(200, get.getResponseCode());
		assertEquals("application/zip", get.getContentType());
		StringBuilder names = new StringBuilder();
		try (ZipInputStream in = new ZipInputStream(get.getInputStream())) {
			for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
				names.append(e.getName()).append(' ');
			}
		}
		// The zip from GET holds both the uploaded file and a file from start, so it packs the
		// folder rather than echoing the upload.
		assertTrue(names.toString(), names.toString().contains("databases/db1/pool.xml")
				&& names.toString().contains("global/settings.xml"));
	}

	@Test
	public void configurationZipKeepsItsETagUntilAFileChanges() throws Exception {
		HttpURLConnection first = get("/rest/_/conf", "admin:pw1");
		assertEquals(200, first.getResponseCode());
		String etag = first.getHeaderField("ETag");
		// Time passes between the two GETs, but no file changed, so the ETag must stay the same.
		Thread.sleep(3000);
		HttpURLConnection again = get("/rest/_/conf", "admin:pw1");
		again.setRequestProperty("If-None-Match", etag);
		assertEquals(304, again.getResponseCode());
		assertEquals(etag, again.getHeaderField("ETag"));

		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("databases/db1/pool.xml"));
			out.write(properties("<entry key=\"db.hostname\">changed</entry>").getBytes(StandardCharsets.UTF_8));
		}
		HttpURLConnection put = request("PUT", "/rest/_/conf", "admin:pw1");
		put.setRequestProperty("Content-Type", "application/zip");
		put.setDoOutput(true);
		try (OutputStream out = put.getOutputStream()) {
			out.write(zip.toByteArray());
		}
		assertEquals(204, put.getResponseCode());
		HttpURLConnection changed = get("/rest/_/conf", "admin:pw1");
		changed.setRequestProperty("If-None-Match", etag);
		assertEquals(200, changed.getResponseCode());
		// The PUT changes db1's pool.xml, so the old ETag no longer matches: the answer is 200
		// with a new ETag.
		assertFalse(etag.equals(changed.getHeaderField("ETag")));
	}

	@Test
	public void metadataCatalogDescribesAnEnabledTable() throws Exception {
		// Only the first call for a URL creates EMP, so every test that passes DEFAULT_DB must
		// give the same columns.
		catalog(DEFAULT_DB, "APP", "EMPNO NUMBER(4) PRIMARY KEY, ENAME VARCHAR2(10)");
		HttpURLConnection c = get("/rest/metadata-catalog/hr/emp/", null);
		assertEquals(200, c.getResponseCode());
		String json = body(c);
		// Column names come back in lower case, in table order, with the primary key listed apart.
		assertTrue(json, json.contains("\"primarykey\":[\"empno\"],\"members\":[{\"name\":\"empno\",\"type\":\"NUMBER\"},"
				+ "{\"name\":\"ename\",\"type\":\"VARCHAR2\"}]"));
	}

	@Test
	public void namedPoolServesTheCatalogFromItsOwnDatabase() throws Exception {
		catalog(DEFAULT_DB, "APP", "EMPNO NUMBER(4) PRIMARY KEY, ENAME VARCHAR2(10)");
		catalog(SALES_DB, "SALES", "ID NUMBER PRIMARY KEY, REGION VARCHAR2(10)");
		// /rest/sales/ picks the sales pool by name, and its EMP has ID and REGION.
		HttpURLConnection sales = get("/rest/sales/metadata-catalog/hr/emp/", null);
		assertEquals(200, sales.getResponseCode());
		String json = body(sales);
		assertTrue(json, json.contains("\"primarykey\":[\"id\"],\"members\":[{\"name\":\"id\",\"type\":\"NUMBER\"},"
				+ "{\"name\":\"region\",\"type\":\"VARCHAR2\"}]"));
		String own = body(get("/rest/metadata-catalog/hr/emp/", null));
		assertTrue(own, own.contains("\"primarykey\":[\"empno\"]"));
	}

	@Test
	public void poolMappedByBasePathServesItsRoutes() throws Exception {
		catalog(SALES_DB, "SALES", "ID NUMBER PRIMARY KEY, REGION VARCHAR2(10)");
		HttpURLConnection sales = get("/rest/shop2/metadata-catalog/hr/emp/", null);
		assertEquals(200, sales.getResponseCode());
		String json = body(sales);
		assertTrue(json, json.contains("\"primarykey\":[\"id\"]"));
		// Inside a mapped base path, an unknown route is still 404.
		assertEquals(404, get("/rest/shop2/no/such/", null).getResponseCode());
	}

	@Test
	public void baseUrlMappingTakesWholePathSegmentsOnly() throws Exception {
		catalog(DEFAULT_DB, "APP", "EMPNO NUMBER(4) PRIMARY KEY, ENAME VARCHAR2(10)");
		Path other = tmp.newFolder().toPath();
		int port;
		// Binding port 0 and closing the socket gives a port that was free. The second server
		// needs that port written out because base-url holds the full host and port.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		Files.createDirectories(other.resolve("global"));
		Files.writeString(other.resolve("global/settings.xml"),
				properties("<entry key=\"standalone.http.port\">" + port + "</entry>"));
		for (String name : List.of("default", "sales")) {
			Files.createDirectories(other.resolve("databases/" + name));
			Files.writeString(other.resolve("databases/" + name + "/pool.xml"), properties("<entry key=\"db.url\">"
					+ (name.equals("default") ? DEFAULT_DB : SALES_DB) + "</entry><entry key=\"db.username\">"
					+ (name.equals("default") ? "APP" : "SALES") + "</entry><entry key=\"db.password\">pw</entry>"));
		}
		// The base-url ends in ".../hr/em", which is only part of the segment "emp". The request
		// below must therefore reach the default pool, whose EMP has EMPNO.
		Files.writeString(other.resolve("url-mapping.xml"), "<pool-config xmlns=\"http://xmlns.oracle.com/apex/pool-config\">"
				+ "<pool name=\"sales\" base-url=\"http://localhost:" + port + "/rest/metadata-catalog/hr/em\"/></pool-config>");
		StandaloneServer second = StandaloneServer.start(other);
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + "/rest/metadata-catalog/hr/emp/")
					.openConnection();
			assertEquals(200, c.getResponseCode());
			String json = body(c);
			assertTrue(json, json.contains("\"primarykey\":[\"empno\"]"));
		} finally {
			// Stopped in finally so its port is released even when an assertion fails.
			second.stop();
		}
	}

	/**
	 * Makes the ORDS_METADATA views as tables a user made in the pool's database, with its table
	 * EMP REST-enabled at <code>/hr/emp/</code>; once a database.
	 */
	private static synchronized void catalog(String url, String user, String empColumns) throws SQLException {
		// Set.add returns false for a URL already present, which makes the setup run once per
		// database per test run.
		if (!CATALOGS.add(url)) {
			return;
		}
		try (Connection db = DriverManager.getConnection(url, user, "pw"); Statement st = db.createStatement()) {
			st.execute("CREATE TABLE EMP (" + empColumns + ")");
			st.execute("CREATE SCHEMA ORDS_METADATA");
			st.execute("CREATE TABLE ORDS_METADATA.USER_ORDS_SERVICES (NAME VARCHAR2(30), BASE_PATH VARCHAR2(30),"
					+ " PATTERN VARCHAR2(30), SOURCE_TYPE VARCHAR2(30), HANDLER_ID NUMBER, METHOD VARCHAR2(6), STATUS VARCHAR2(10))");
			st.execute("CREATE TABLE ORDS_METADATA.USER_ORDS_ENABLED_OBJECTS (ID NUMBER, PARSING_OBJECT VARCHAR2(30))");
			// The service row publishes GET at base path /hr/ and pattern emp/ as a json/object
			// handler with id 7. The enabled-objects row ties id 7 to the table EMP.
			st.execute("INSERT INTO ORDS_METADATA.USER_ORDS_SERVICES VALUES ('emp', '/hr/', 'emp/', 'json/object', 7, 'GET', 'PUBLISHED')");
			st.execute("INSERT INTO ORDS_METADATA.USER_ORDS_ENABLED_OBJECTS VALUES (7, 'EMP')");
		}
	}

	@Test
	public void uriParametersReachTheMLEBlock() throws Exception {
		// the stand-in database has no DBMS_MLE: it refuses the block when it is run
		assertEquals(555, get("/rest/hello/greeting/bob", null).getResponseCode());
		// The bind right after 'ords_uri_parameters' in the recorded PL/SQL carries the URI
		// parameters as a JSON object of the path's name segment.
		assertEquals("{\"name\":\"bob\"}", RECORDER.binds.get(position(RECORDER.sql, "'ords_uri_parameters', ?")));
	}

	@Test
	public void javaScriptWrapperExchangesTheBlocksValuesThroughTheBindings() throws Exception {
		assertEquals(555, get("/rest/hello/greeting/bob", null).getResponseCode());
		String sql = RECORDER.sql;
		// The handler's source is bound right after 'JAVASCRIPT'; the wrapped source must import
		// the bindings module.
		String source = (String) RECORDER.binds.get(position(sql, "'JAVASCRIPT', ?"));
		assertTrue(source, source.contains("await import('mle-js-bindings')"));
		int values = 0;
		// Each export_to_mle(l_ctx, 'x' in the PL/SQL needs bindings.importValue('x') in the
		// source, and each import_from_mle needs bindings.exportValue('x', . values counts the
		// pairs checked.
		for (Matcher m = Pattern.compile("(export_to|import_from)_mle\\(l_ctx, '(\\w+)'").matcher(sql); m.find(); values++) {
			String call = m.group(1).equals("export_to") ? "importValue('" + m.group(2) + "')" : "exportValue('" + m.group(2) + "', ";
			assertTrue(call, source.contains("bindings." + call));
		}
		// The wrapper exchanges eleven values in total.
		assertEquals(11, values);
	}

	@Test
	public void poolThatCannotConnectIsAnErrorNotNotFound() throws Exception {
		// A pool whose logon fails gives 503, which tells it apart from the 404 of a path that
		// matches nothing.
		assertEquals(503, get("/rest/bad/metadata-catalog/hr/emp/", null).getResponseCode());
	}

	@Test
	public void oauthResetRevokesTheClientsToken() throws Exception {
		String schema = new String(getClass().getResourceAsStream("/oracle/dbtools/oauth/oauth_schema.sql").readAllBytes(),
				StandardCharsets.UTF_8);
		try (Connection app = DriverManager.getConnection(DEFAULT_DB, "APP", "pw"); Statement st = app.createStatement()) {
			// Line comments are removed before splitting on ";", so a semicolon inside a comment
			// cannot split a statement. Blank pieces, such as the text after the last ";", are
			// skipped.
			for (String statement : schema.replaceAll("--[^\n]*", "").split(";")) {
				if (!statement.isBlank()) {
					st.execute(statement);
				}
			}
			st.execute("insert into oauth_clients (client_id) values ('client1')");
			st.execute("insert into oauth_tokens (token, client_id) values ('T1', 'client1')");
			st.execute("insert into oauth_tokens (token, client_id) values ('T2', 'client1')");
		}
		// client1 logs in with salt s3 and password secret. Revoking T1 gives 200, while a body
		// with a hint but no token gives 400 with invalid_request.
		assertEquals(200, post("/rest/oauth/reset", "client1:secret", "token=T1").getResponseCode());
		HttpURLConnection noToken = post("/rest/oauth/reset", "client1:secret", "token_type_hint=access_token");
		assertEquals(400, noToken.getResponseCode());
		String error = new String(noToken.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(error, error.contains("invalid_request"));
		// Only T2 is left, so the reset removed just the token it named.
		try (Connection app = DriverManager.getConnection(DEFAULT_DB, "APP", "pw"); Statement st = app.createStatement();
				ResultSet rs = st.executeQuery("select token from oauth_tokens")) {
			assertTrue(rs.next());
			assertEquals("T2", rs.getString(1));
			assertFalse(rs.next());
		}
	}

	@Test
	public void unknownPathIsNotFound() throws Exception {
		assertEquals(404, get("/rest/no/such/path", null).getResponseCode());
	}

	/** Mend of 54: a request's service gets the highest-priority service of its own request, not one made before. */
	@Test
	public void requestContainerInjectsItsOwnHighestPriorityService() {
		ServiceContainer root = ServiceContainer.of(Arrays.asList(Plain.class, Preferred.class, Uses.class));
		// The root makes a Preferred and a Plain before any child exists.
		Object earlier = root.select(TypeQualifier.type(Preferred.class)).get();
		root.select(TypeQualifier.type(Plain.class)).get();
		// child() gives the request container, where Uses is created and its Runnable injected.
		Uses uses = root.child().select(Uses.class).get();
		// Preferred wins through its priority, and the instance is a new one rather than the one
		// the root made.
		assertTrue(uses.service instanceof Preferred);
		assertFalse(uses.service == earlier);
	}

	@Provides
	private static class Plain implements Runnable {
		@Override
		public void run() {
		}
	}

	/**
	 * Preferred extends Plain, so it is also a Runnable provider, and Priority 10 ranks it above
	 * Plain.
	 */
	@Provides
	@Priority(10)
	private static class Preferred extends Plain {
	}

	@Provides
	private static class Uses {
		final Runnable service;

		@Inject
		Uses(Runnable service) {
			this.service = service;
		}
	}

	private static HttpURLConnection get(String path, String user) throws Exception {
		return request("GET", path, user);
	}

	private static HttpURLConnection request(String method, String path, String user) throws Exception {
		// server.port() gives the port actually bound, since the settings ask for port 0.
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + server.port() + path).openConnection();
		c.setInstanceFollowRedirects(false);
		c.setRequestMethod(method);
		if (user != null) {
			// Basic credentials are "user:password" in Base64, such as "admin:pw1".
			c.setRequestProperty("Authorization",
					"Basic " + Base64.getEncoder().encodeToString(user.getBytes(StandardCharsets.UTF_8)));
		}
		return c;
	}

	private static HttpURLConnection post(String path, String user, String form) throws Exception {
		HttpURLConnection c = request("POST", path, user);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.setDoOutput(true);
		// Writing the form sends the request body; the response code is read later by the caller.
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return c;
	}

	/**
	 * @return the position of the last bind marker of the text in the SQL
	 */
	private static int position(String sql, String text) {
		// Counts every '?' from the start of the SQL to the end of the text, quoted ones included,
		// giving the 1-based index of the text's last marker. For "f(?, 'ords_uri_parameters', ?)"
		// the prefix holds two, so the result is 2.
		return (int) sql.substring(0, sql.indexOf(text) + text.length()).chars().filter(c -> c == '?').count();
	}

	private static String body(HttpURLConnection c) throws Exception {
		// getInputStream throws for error statuses, so tests read error bodies from getErrorStream
		// instead.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String sha256(String text) throws Exception {
		return Base64.getEncoder().encodeToString(
				MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
	}

	private static String properties(String entries) {
		// Wraps the entries in the XML format of java.util.Properties.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n<properties>" + entries
				+ "</properties>\n";
	}

	/**
	 * Hands out the default pool's connections of the stand-in database, recording the SQL and
	 * binds of the last PL/SQL call prepared on them. The call is prepared on the stand-in when it
	 * runs, with the recorded binds.
	 */
	private static final class BindRecorder implements Driver {
		/**
		 * Volatile because it is written on a server thread and read on the test thread.
		 */
		private volatile String sql;
		/**
		 * Maps a bind index to the value of a set call on the last prepared call, and is cleared
		 * each time a new call is prepared.
		 */
		private final Map<Integer, Object> binds = new ConcurrentHashMap<>();

		@Override
		public Connection connect(String url, Properties info) throws SQLException {
			// Returning null lets DriverManager try the next driver for any other URL.
			if (!acceptsURL(url)) {
				return null;
			}
			Connection real = new OracleDriver().connect(url, info);
			// The proxy gets every interface of the class and its superclasses, so callers can
			// still cast it to any connection interface the real one has.
			Set<Class<?>> interfaces = new HashSet<>();
			for (Class<?> c = real.getClass(); c != null; c = c.getSuperclass()) {
				interfaces.addAll(Arrays.asList(c.getInterfaces()));
			}
			// Only prepareCall with the SQL alone is intercepted; every other method goes to the
			// real connection.
			return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), interfaces.toArray(new Class<?>[0]),
					(proxy, method, args) -> method.getName().equals("prepareCall") && args.length == 1
							? call(real, (String) args[0]) : invoke(method, real, args));
		}

		private CallableStatement call(Connection conn, String sql) {
			this.sql = sql;
			binds.clear();
			List<Object[]> calls = new ArrayList<>();
			CallableStatement[] real = { null };
			return (CallableStatement) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { CallableStatement.class }, (proxy, method, args) -> {
						String name = method.getName();
						// Until some other method is called, set and registerOutParameter calls
						// are only recorded and not yet sent.
						if (real[0] == null && (name.startsWith("set") || name.equals("registerOutParameter"))) {
							// Only setters with an Integer index and one value become binds; other
							// setters are still replayed.
							if (name.startsWith("set") && args.length == 2 && args[0] instanceof Integer) {
								binds.put((Integer) args[0], args[1]);
							}
							calls.add(new Object[] { method, args });
							return null;
						}
						// Closing before anything ran needs no real statement, so nothing is
						// prepared.
						if (real[0] == null && name.equals("close")) {
							return null;
						}
						// The first other call, such as execute, prepares the real call and
						// replays the recorded setters in order before running itself.
						if (real[0] == null) {
							real[0] = conn.prepareCall(sql);
							for (Object[] c : calls) {
								invoke((Method) c[0], real[0], (Object[]) c[1]);
							}
						}
						return invoke(method, real[0], args);
					});
		}

		/**
		 * Unwraps InvocationTargetException so the caller sees the target's own exception, such as
		 * a SQLException.
		 */
		private static Object invoke(Method method, Object target, Object[] args) throws Throwable {
			try {
				return method.invoke(target, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}

		@Override
		public boolean acceptsURL(String url) {
			return DEFAULT_DB.equals(url);
		}

		@Override
		public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
			return new DriverPropertyInfo[0];
		}

		@Override
		public int getMajorVersion() {
			return 1;
		}

		@Override
		public int getMinorVersion() {
			return 0;
		}

		@Override
		public boolean jdbcCompliant() {
			return false;
		}

		@Override
		public Logger getParentLogger() {
			return Logger.getGlobal();
		}
	}
}
