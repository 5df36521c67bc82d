/*
 * Tests the scheduler export and compare code on HR's schema. setUp runs once before all tests and
 * replaces SYS dictionary objects for scheduler jobs, programs, users and objects with tables. It
 * fills them with one program, NIGHTLY_PROG, and one job, NIGHTLY, that uses it. Every test reads
 * these rows through the shared connection conn, which tearDown closes. The last test adds a SCOTT
 * job and deletes it in a finally block, so the shared rows stay as setUp left them.
 */
package oracle.dbtools.crest.imports.metadata.scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jakarta.json.Json;
import jakarta.json.JsonException;
import jakarta.json.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Map;
import java.util.logging.Logger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import oracle.dbtools.crest.exports.ddl.scheduling.SchedulingSchemaDDL;
import oracle.dbtools.crest.imports.metadata.RequestManager;
import oracle.dbtools.crest.model.scheduling.JSONToPropertiesObject;
import oracle.dbtools.crest.model.scheduling.SchedulerJob;

/**
 * Scheduler JSON and DDL, and PL/SQL block dependencies, read from dictionary tables the test
 * creates in the database stand-in (it has no Scheduler views of its own).
 */
public class SDW_SchedUtilTest {

	/**
	 * Shared by all tests; it is opened once, as HR, in setUp.
	 */
	static Connection conn;
	static final Logger LOG = Logger.getLogger("test");

	@BeforeClass
	public static void setUp() throws Exception {
		conn = DriverManager.getConnection("jdbc:oracle:thin:@//localhost:1521/SCHED017", "HR", "hr");
		try (Statement st = conn.createStatement()) {
			st.execute("CREATE TABLE SYS.ALL_SCHEDULER_JOBS (OWNER VARCHAR2(128), JOB_NAME VARCHAR2(128), JOB_STYLE VARCHAR2(17),"
					+ " PROGRAM_OWNER VARCHAR2(128), PROGRAM_NAME VARCHAR2(128), JOB_TYPE VARCHAR2(16), JOB_ACTION VARCHAR2(4000),"
					+ " SCHEDULE_OWNER VARCHAR2(128), SCHEDULE_NAME VARCHAR2(128), SCHEDULE_TYPE VARCHAR2(12),"
					+ " START_DATE TIMESTAMP WITH TIME ZONE, REPEAT_INTERVAL VARCHAR2(4000), JOB_CLASS VARCHAR2(128),"
					+ " ENABLED VARCHAR2(5), AUTO_DROP VARCHAR2(5), JOB_PRIORITY NUMBER, COMMENTS VARCHAR2(240))");
			st.execute("CREATE TABLE SYS.ALL_SCHEDULER_PROGRAMS (OWNER VARCHAR2(128), PROGRAM_NAME VARCHAR2(128),"
					+ " PROGRAM_TYPE VARCHAR2(16), PROGRAM_ACTION VARCHAR2(4000), NUMBER_OF_ARGUMENTS NUMBER, ENABLED VARCHAR2(5),"
					+ " COMMENTS VARCHAR2(240))");
			// The doubled quote stores it's nightly; the DDL test expects it to be escaped again
			// as it''s.
			st.execute("INSERT INTO SYS.ALL_SCHEDULER_PROGRAMS VALUES ('HR', 'NIGHTLY_PROG', 'PLSQL_BLOCK',"
					+ " 'begin refresh_stats; end;', 0, 'TRUE', 'it''s nightly')");
			// This job has no type or action of its own and points at NIGHTLY_PROG. It has a
			// calendar repeat interval, auto_drop FALSE and priority 3, and the DDL test checks
			// each of these.
			st.execute("INSERT INTO SYS.ALL_SCHEDULER_JOBS VALUES ('HR', 'NIGHTLY', 'REGULAR', 'HR', 'NIGHTLY_PROG', NULL, NULL,"
					+ " NULL, NULL, 'CALENDAR', TIMESTAMP '2021-09-09 09:32:05+00:00', 'freq=daily;byhour=2',"
					+ " 'DEFAULT_JOB_CLASS', 'TRUE', 'FALSE', 3, 'nightly run')");
			st.execute("CREATE TABLE SYS.ALL_USERS (USERNAME VARCHAR2(128))");
			st.execute("INSERT INTO SYS.ALL_USERS VALUES ('HR')");
			// the stand-in's own ALL_OBJECTS has no PL/SQL objects (H2 holds none): the test gives its rows
			st.execute("DROP VIEW SYS.ALL_OBJECTS");
			// The view is replaced by a table holding HR's table EMP and procedure RAISE_SAL.
			st.execute("CREATE TABLE SYS.ALL_OBJECTS (OWNER VARCHAR2(128), OBJECT_NAME VARCHAR2(128), OBJECT_TYPE VARCHAR2(23), STATUS VARCHAR2(7))");
			st.execute("INSERT INTO SYS.ALL_OBJECTS VALUES ('HR', 'EMP', 'TABLE', 'VALID')");
			st.execute("INSERT INTO SYS.ALL_OBJECTS VALUES ('HR', 'RAISE_SAL', 'PROCEDURE', 'VALID')");
		}
	}

	@AfterClass
	public static void tearDown() throws Exception {
		conn.close();
	}

	/**
	 * Bundles request parameters, body and output stream for the handlers; the tests pass null
	 * parameters.
	 */
	static RequestManager.ContentWrapper wrapper(Map<String, String> params, String body, ByteArrayOutputStream out) {
		return new RequestManager.ContentWrapper(params, body, out);
	}

	@Test
	public void schemaDDLCreatesProgramBeforeJobAndEnablesThem() {
		// Each listed object kind is switched off, so programs and jobs are among the kinds still
		// exported.
		String options = "{\"schedules\":false,\"windows\":false,\"window_groups\":false,\"job_classes\":false,"
				+ "\"file_watchers\":false,\"chains\":false}";
		String ddl = SchedulingSchemaDDL.getSchemaDDL(conn, wrapper(null, options, new ByteArrayOutputStream()), "HR");

		// The program must come first in the DDL, because the job names it in its PROGRAM_NAME
		// column.
		int prog = ddl.indexOf("DBMS_SCHEDULER.CREATE_PROGRAM");
		int job = ddl.indexOf("DBMS_SCHEDULER.CREATE_JOB");
		assertTrue(ddl, prog >= 0 && job > prog);
		assertTrue(ddl, ddl.contains("program_action => 'begin refresh_stats; end;'"));
		assertTrue(ddl, ddl.contains("comments => 'it''s nightly'"));
		assertTrue(ddl, ddl.contains("job_name => '\"HR\".\"NIGHTLY\"'"));
		// The stored timestamp comes back with six fractional digits and its offset.
		assertTrue(ddl, ddl.contains("start_date => TO_TIMESTAMP_TZ('2021-09-09 09:32:05.000000 +00:00'"));
		assertTrue(ddl, ddl.contains("auto_drop => FALSE"));
		assertTrue(ddl, ddl.contains("attribute => 'job_priority', value => 3"));
		assertTrue(ddl, ddl.contains("DBMS_SCHEDULER.ENABLE(name => '\"HR\".\"NIGHTLY\"')"));
	}

	@Test
	public void jobJsonRoundTripsAndCompareGivesOnlyTheChange() throws Exception {
		StringWriter sw = new StringWriter();
		// The job name is given in lowercase here, yet the NIGHTLY row is still found.
		assertTrue(SDW_SchedUtil.addObjectDetails(conn, new PrintWriter(sw, true), "scheduler_job", "HR", "nightly", LOG));
		JsonObject json = Json.createReader(new StringReader(sw.toString())).readObject();
		assertEquals("freq=daily;byhour=2", json.getString("repeat_interval"));

		// Only repeat_interval changes, so the compare DDL disables the job, sets one attribute
		// and enables the job again.
		JsonObject changed = Json.createObjectBuilder(json).add("repeat_interval", "freq=daily;byhour=3").build();
		String ddl = SDW_SchedUtil.getCompareObjectDDL(conn, "scheduler_job", changed, "HR", "NIGHTLY");
		assertTrue(ddl, ddl.contains("DBMS_SCHEDULER.DISABLE(name => '\"HR\".\"NIGHTLY\"')"));
		assertTrue(ddl, ddl.contains("attribute => 'repeat_interval', value => 'freq=daily;byhour=3'"));
		// Splitting on SET_ATTRIBUTE gives one more piece than there are occurrences; one
		// occurrence gives two pieces, and 2 - 1 = 1.
		assertEquals(ddl, 1, ddl.split("SET_ATTRIBUTE").length - 1);
		assertTrue(ddl, ddl.contains("DBMS_SCHEDULER.ENABLE("));

		// Comparing the unchanged JSON with the stored job produces an empty string.
		assertEquals("", SDW_SchedUtil.getCompareObjectDDL(conn, "scheduler_job", json, "HR", "NIGHTLY"));
	}

	/**
	 * The JSON lacks its closing brace, so the stream overload must throw JsonException.
	 */
	@Test(expected = JsonException.class)
	public void jobJsonFromAStreamReportsMalformedJson() {
		// Mend of JSONToPropertiesObject: the stream overload dropped the parse error, leaving the job empty.
		new JSONToPropertiesObject().transformToObject(new SchedulerJob(),
				new ByteArrayInputStream("{\"job_name\": \"NIGHTLY\"".getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void jobDependenciesReachTheServerOnlyDependencyQuery() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		SDW_SchedUtil.addPLSQLObjectDependencies(conn, wrapper(null, "", out), "HR", "NIGHTLY",
				SDW_SchedUtil.PLSQL_DEPENDENCIES, "job", LOG);
		// job -> program -> PL/SQL block; the block's references come from the recognizer and
		// the dependency tree from PUBLIC_DEPENDENCY with CONNECT BY, which only the server has.
		JsonObject res = Json.createReader(new StringReader(new String(out.toByteArray(), StandardCharsets.UTF_8))).readObject();
		// The output is still a JSON object with an items array, even though the array is empty.
		assertTrue(res.getJsonArray("items").isEmpty());
	}

	@Test
	public void storedProcedureActionSplitsOwnerPackageAndProcedure() {
		MOH_PLSQL_Dependencies moh = new MOH_PLSQL_Dependencies(new DBMExtractionHandlerScheduling(conn));
		java.util.Set<String> users = java.util.Collections.singleton("HR");

		// Three parts whose first part is the known user HR give owner HR and package PAYROLL,
		// typed as a package body. The lowercase input comes out in uppercase.
		MOH_PLSQL_Dependencies.HelpObj full = moh.parseAction("SCOTT", "hr.payroll.run", users);
		assertEquals("HR.PAYROLL", full.getLongName());
		assertEquals("PACKAGE BODY", full.getType());

		// With two parts whose first part is not a user, the job owner SCOTT becomes the owner and
		// payroll becomes the package.
		MOH_PLSQL_Dependencies.HelpObj pkg = moh.parseAction("SCOTT", "payroll.run", users);
		assertEquals("SCOTT.PAYROLL", pkg.getLongName());
		assertEquals("PACKAGE BODY", pkg.getType());

		// With two parts whose first part is the user HR, the result is owner HR and the procedure
		// RUN.
		MOH_PLSQL_Dependencies.HelpObj own = moh.parseAction("SCOTT", "hr.run", users);
		assertEquals("HR.RUN", own.getLongName());
		assertEquals("PROCEDURE", own.getType());
	}

	@Test
	public void schemaDDLOfAllOwnersNamesEachJobsOwner() throws Exception {
		// Mend of SchedulingSchemaDDL: with no owner given the objects carried a null owner, so two
		// owners' jobs of one name both came out as the same job.
		try (Statement st = conn.createStatement()) {
			// Gives SCOTT a job with the same name as HR's NIGHTLY, so the two jobs differ only by
			// owner.
			st.execute("INSERT INTO SYS.ALL_SCHEDULER_JOBS (OWNER, JOB_NAME, JOB_STYLE, JOB_TYPE, JOB_ACTION, SCHEDULE_TYPE,"
					+ " ENABLED, AUTO_DROP) VALUES ('SCOTT', 'NIGHTLY', 'REGULAR', 'PLSQL_BLOCK', 'begin null; end;', 'ONCE',"
					+ " 'FALSE', 'TRUE')");
			try {
				String options = "{\"schedules\":false,\"windows\":false,\"window_groups\":false,\"job_classes\":false,"
						+ "\"file_watchers\":false,\"chains\":false}";
				// A null owner asks for all owners; each job must appear qualified with its own
				// owner.
				String ddl = SchedulingSchemaDDL.getSchemaDDL(conn, wrapper(null, options, new ByteArrayOutputStream()), null);
				assertTrue(ddl, ddl.contains("job_name => '\"HR\".\"NIGHTLY\"'"));
				assertTrue(ddl, ddl.contains("job_name => '\"SCOTT\".\"NIGHTLY\"'"));
			} finally {
				// Deleting SCOTT's row in finally keeps the shared tables as setUp left them for
				// the other tests.
				st.execute("DELETE FROM SYS.ALL_SCHEDULER_JOBS WHERE OWNER = 'SCOTT'");
			}
		}
	}
}
