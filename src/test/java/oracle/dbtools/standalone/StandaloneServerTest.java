package oracle.dbtools.standalone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StandaloneServerTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static StandaloneServer server;
	private static Path conf;

	@BeforeClass
	public static void start() throws Exception {
		conf = tmp.getRoot().toPath();
		Files.createDirectories(conf.resolve("global"));
		Files.writeString(conf.resolve("global/settings.xml"), properties("<entry key=\"standalone.http.port\">0</entry>"));
		Files.writeString(conf.resolve("global/credentials.xml"), properties(
				"<entry key=\"admin\">sha256:s1:" + sha256("s1pw1") + ";Listener Administrator</entry>"
						+ "<entry key=\"dev\">sha256:s2:" + sha256("s2pw2") + ";SQL Developer</entry>"));
		Files.createDirectories(conf.resolve("databases/default"));
		Files.writeString(conf.resolve("databases/default/pool.xml"), properties(
				"<entry key=\"db.url\">jdbc:oracle:thin:@//localhost:1521/STANDALONETEST</entry>"
						+ "<entry key=\"db.username\">APP</entry><entry key=\"db.password\">pw</entry>"));
		server = StandaloneServer.start(conf);
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void landingPageAndItsRedirect() throws Exception {
		HttpURLConnection root = get("/rest/", null);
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
		assertTrue(body(page).contains("<h1>OAuth</h1>"));
		HttpURLConnection again = get("/rest/oauth/", null);
		again.setRequestProperty("If-None-Match", page.getHeaderField("ETag"));
		assertEquals(304, again.getResponseCode());
	}

	@Test
	public void signOutRedirectsToTheSignOutPage() throws Exception {
		HttpURLConnection signOut = get("/rest/_/sso/sign-out?end_url=/home", null);
		assertEquals(302, signOut.getResponseCode());
		assertTrue(signOut.getHeaderField("Location").endsWith("/oamsso/logout.html?end_url=%2Fhome"));
	}

	@Test
	public void configurationNeedsThePrivilege() throws Exception {
		HttpURLConnection anonymous = get("/rest/_/conf", null);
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
		assertTrue(names.toString(), names.toString().contains("databases/db1/pool.xml")
				&& names.toString().contains("global/settings.xml"));
	}

	@Test
	public void metadataCatalogDescribesAnEnabledTable() throws Exception {
		// the ORDS_METADATA views as tables a user made in the pool's database, with one REST-enabled table
		try (Connection db = DriverManager.getConnection("jdbc:oracle:thin:@//localhost:1521/STANDALONETEST", "APP", "pw");
				Statement st = db.createStatement()) {
			st.execute("CREATE TABLE EMP (EMPNO NUMBER(4) PRIMARY KEY, ENAME VARCHAR2(10))");
			st.execute("CREATE SCHEMA ORDS_METADATA");
			st.execute("CREATE TABLE ORDS_METADATA.USER_ORDS_SERVICES (NAME VARCHAR2(30), BASE_PATH VARCHAR2(30),"
					+ " PATTERN VARCHAR2(30), SOURCE_TYPE VARCHAR2(30), HANDLER_ID NUMBER, METHOD VARCHAR2(6), STATUS VARCHAR2(10))");
			st.execute("CREATE TABLE ORDS_METADATA.USER_ORDS_ENABLED_OBJECTS (ID NUMBER, PARSING_OBJECT VARCHAR2(30))");
			st.execute("INSERT INTO ORDS_METADATA.USER_ORDS_SERVICES VALUES ('emp', '/hr/', 'emp/', 'json/object', 7, 'GET', 'PUBLISHED')");
			st.execute("INSERT INTO ORDS_METADATA.USER_ORDS_ENABLED_OBJECTS VALUES (7, 'EMP')");
		}
		HttpURLConnection c = get("/rest/metadata-catalog/hr/emp/", null);
		assertEquals(200, c.getResponseCode());
		String json = body(c);
		assertTrue(json, json.contains("\"primarykey\":[\"empno\"],\"members\":[{\"name\":\"empno\",\"type\":\"NUMBER\"},"
				+ "{\"name\":\"ename\",\"type\":\"VARCHAR2\"}]"));
	}

	@Test
	public void unknownPathIsNotFound() throws Exception {
		assertEquals(404, get("/rest/no/such/path", null).getResponseCode());
	}

	private static HttpURLConnection get(String path, String user) throws Exception {
		return request("GET", path, user);
	}

	private static HttpURLConnection request(String method, String path, String user) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + server.port() + path).openConnection();
		c.setInstanceFollowRedirects(false);
		c.setRequestMethod(method);
		if (user != null) {
			c.setRequestProperty("Authorization",
					"Basic " + Base64.getEncoder().encodeToString(user.getBytes(StandardCharsets.UTF_8)));
		}
		return c;
	}

	private static String body(HttpURLConnection c) throws Exception {
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String sha256(String text) throws Exception {
		return Base64.getEncoder().encodeToString(
				MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
	}

	private static String properties(String entries) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n<properties>" + entries
				+ "</properties>\n";
	}
}
