/*
 * Runs scripts and console input through ScriptRunner.start and compares the text written to the
 * context's output stream. The start helper writes a script to a temporary file and puts "@file"
 * after an optional logon argument. It then feeds the given text as standard input and requires
 * exit status 0. Tests that need another status, or that run a resource script, call
 * ScriptRunner.start themselves. Each logon names its own database, so tables made by one test do
 * not meet another's. clearTns removes the tns_admin system property after each test so that a
 * value set during a run does not reach the next.
 */
package oracle.dbtools.raptor.newscriptrunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import oracle.dbtools.raptor.format.InsertFormatter;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Scripts run through the command line start, one per command group. */
public class ScriptRunnerTest {
	/**
	 * A fresh folder for each test holds the script files and the saved aliases; JUnit deletes it
	 * afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void clearTns() {
		System.clearProperty("oracle.net.tns_admin");
	}

	private String start(String script, String stdin, String... args) throws Exception {
		ScriptRunnerContext ctx = new ScriptRunnerContext();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ctx.setOutputStreamWrapper(out);
		String[] all = args;
		if (script != null) {
			// logon (when given), the script, the script's arguments
			File f = tmp.newFile();
			Files.writeString(f.toPath(), script);
			// A first argument containing "@" is a logon and stays in front. ("sa/@url", "HR")
			// becomes ("sa/@url", "@script", "HR"), while ("HR") alone becomes ("@script", "HR").
			int at = args.length > 0 && args[0].contains("@") ? 1 : 0;
			all = new String[args.length + 1];
			System.arraycopy(args, 0, all, 0, at);
			all[at] = "@" + f;
			System.arraycopy(args, at, all, at + 1, args.length - at);
		}
		// stdin must not be null because getBytes is called on it; tests without console input
		// pass "".
		assertEquals(0, ScriptRunner.start(all, ctx, new ByteArrayInputStream(stdin.getBytes(StandardCharsets.UTF_8))));
		return out.toString(StandardCharsets.UTF_8);
	}

	@Test
	public void settingsAndAMisspeltCommand() throws Exception {
		String out = start("show linesize\nset parameterpolicy isolate\nshow parameterpolicy\nshwo user\nshow pagesize\n"
				+ "set proxy http://h:8080\nshow proxy\n", "");
		assertEquals("linesize 80\nparameterpolicy ISOLATE\nError starting at line : 4 in command -\nshwo user\n"
				+ "Unknown command shwo\npagesize 14\nproxy: http://h:8080\n", out);
	}

	@Test
	public void exampleScript() throws Exception {
		ScriptRunnerContext ctx = new ScriptRunnerContext();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ctx.setOutputStreamWrapper(out);
		// The exit status is not checked here. The resource path is relative to the working
		// directory, and the second array element is the script's first argument.
		ScriptRunner.start(new String[] { "@src/test/resources/scriptrunner/example.sql", "KING" }, ctx,
				new ByteArrayInputStream(new byte[0]));
		String text = out.toString(StandardCharsets.UTF_8);
		assertTrue(text, text.contains("EMPNO\n-----\n7839\nError starting at line : 18 in command -\nshwo user\n"));
		assertTrue(text, text.contains("FREEPDB1\n\tOK: database is up"));
		assertTrue(text, text.contains("Warning (3,11): G-5010"));
		// endsWith pins the last command's output.
		assertTrue(text, text.endsWith("linesize 80\n"));
	}

	@Test
	public void consoleJoinsAStatementUntilItsTerminator() throws Exception {
		// With no script the console input is read: "select 1" and "from dual;" are joined into
		// one statement ending at the semicolon. Because nothing is connected, that statement
		// gives SP2-0640.
		String out = start(null, "show pagesize\nselect 1\nfrom dual;\nddl\n");
		assertEquals("pagesize 14\nSP2-0640: Not connected\nDDL is not supported for this connection", out.trim());
	}

	@Test
	public void connectQueryDisconnect() throws Exception {
		String out = start("create table emp (empno number, ename varchar2(10));\ninsert into emp values (7, 'KING');\n"
				+ "select ename from emp;\nshow connection\ndisconnect\nselect 1 from dual;\n"
				+ "connect sa/@jdbc:h2:mem:srtest2\nconnect -third scott/tiger@//localhost/srtest\n", "",
				"scott/tiger@//localhost:1521/srtest");
		// The logon argument connects before the script runs, so the connect message comes first.
		assertTrue(out, out.startsWith("Connected to "));
		assertTrue(out, out.contains("ENAME\n-----\nKING\n"));
		// show connection reports type, user and URL, in that order.
		assertTrue(out, out.contains(" type: ORACLE\n user: scott\n url: //localhost:1521/srtest\n"));
		// the version banner (_O_VERSION) as the database gives it
		assertTrue(out, out.contains("Disconnected from Oracle Database "));
		// After disconnect the query fails with "Not connected", and the next connect, to an
		// in-memory database, succeeds.
		assertTrue(out, out.contains("SP2-0640: Not connected\nConnected to "));
		// -third takes only URLs of other databases
		assertTrue(out, out.endsWith("Invalid connect prefix THIRD\n"));
	}

	@Test
	public void argumentDefaultsAndPrompt() throws Exception {
		// the script argument given wins over the default; the prompt reads the console
		String out = start("argument 1 default 'SCOTT'\nargument 2 default 'EMP'\nargument 3 prompt 'Column: '\n"
				+ "select '&1' as a, '&2.' as b, '&3' as c from dual;\n", "ENAME\n", "sa/@jdbc:h2:mem:srtest3", "HR");
		// Argument 1 arrives as "HR", so its default is ignored. Argument 2 has no value and falls
		// back to EMP, and "&2." ends the variable name at the period. Argument 3 prints "Column:
		// " with no line break and reads ENAME, which is why the heading follows the prompt on the
		// same line.
		assertTrue(out, out.contains("Column: A  B   C\n-- --- -----\nHR EMP ENAME\n"));
	}

	/** Fails on the command "srboom". */
	public static class Failing extends CommandListener {
		@Override
		public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
			// Only the exact command "srboom" throws; every other command gets false.
			if (cmd.getSql().trim().equals("srboom")) {
				throw new IllegalStateException("boom");
			}
			return false;
		}

		@Override
		public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		}

		@Override
		public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
		}
	}

	@Test
	public void aBadArgumentNumberOrAFailingCommandIsReportedAndTheScriptGoesOn() throws Exception {
		// The listener is added for every statement, and nothing in this class removes it, so it
		// stays registered for later tests in the same JVM.
		CommandRegistry.addForAllStmtsListener(Failing.class);
		String out = start("argument two default 'x'\nsrboom\nshow pagesize\n", "");
		// "two" is not a number, so the argument command is refused with two lines and the script
		// moves on.
		assertTrue(out, out.startsWith("Invalid value two for parameter arg_num\nThe request failed\n"));
		// The listener's exception is printed as its class and message after the line report, and
		// show pagesize still runs after it.
		assertTrue(out, out.endsWith("Error starting at line : 2 in command -\nsrboom\njava.lang.IllegalStateException: boom\n"
				+ "pagesize 14\n"));
	}

	@Test
	public void nestedScriptsShareOrIsolateArguments() throws Exception {
		// inner.sql is written into the same folder as the outer script, which "@@inner" resolves
		// against.
		Files.writeString(tmp.newFile("inner.sql").toPath(),
				"argument 1 default 'DEF'\nselect '&1' as inner_arg from dual;\n");
		String out = start("@@inner\nset parameterpolicy isolate\n@@inner\nselect '&1' as outer_arg from dual;\n", "",
				"sa/@jdbc:h2:mem:srtest4", "OUTER");
		// The first @@inner shares the outer arguments, so its &1 is OUTER. After set
		// parameterpolicy isolate, the second call gets no argument and uses DEF. The outer
		// script's &1 is still OUTER afterwards.
		assertTrue(out, out.contains("INNER_ARG\n---------\nOUTER\nINNER_ARG\n---------\nDEF\nOUTER_ARG\n---------\nOUTER\n"));
	}

	@Test
	public void aliasRunsByNameWithItsWordsBound() throws Exception {
		// The alias binds the word after its name to :1, so "depts 10" runs the query with 10.
		String out = start("create table dept (deptno number, dname varchar2(14));\ninsert into dept values (10, 'ACCOUNTING');\n"
				+ "insert into dept values (20, 'RESEARCH');\nalias depts=select dname from dept where deptno = :1;\n"
				+ "depts 10\ndepts 20\n", "", "scott/tiger@//localhost:1521/sralias");
		// Each dash line is as wide as its column's widest value: 10 for ACCOUNTING, 8 for
		// RESEARCH.
		assertTrue(out, out.endsWith("Alias depts created\nDNAME\n----------\nACCOUNTING\nDNAME\n--------\nRESEARCH\n"));
	}

	@Test
	public void aliasSaveDropLoad() throws Exception {
		File saved = new File(tmp.getRoot(), "aliases.xml");
		// In order: define, save to XML, drop, fail to find it, load it back, find it again.
		String out = start("alias srtest=select 42 from dual;\nalias save " + saved + "\nalias drop srtest\n"
				+ "alias details srtest\nalias load " + saved + "\nalias details srtest\n", "");
		assertTrue(out, out.contains("Alias srtest not found\nAliases loaded\nsrtest default\n"));
		// The saved file keeps the alias's SQL text.
		assertTrue(Files.readString(saved.toPath()).contains("select 42 from dual"));
	}

	@Test
	public void sqlFormatInsertAndAnsiconsole() throws Exception {
		String out = start("create table dept (deptno number, dname varchar2(10));\ninsert into dept values (7, 'O''NEIL');\n"
				+ "set sqlformat insert\nselect * from dept;\nset sqlformat ansiconsole\nselect * from dept;\n"
				+ "set sqlformat csvx\nset sqlformat\nselect dname from dept;\n", "", "scott/tiger@//localhost:1521/srfmt");
		// The doubled quote in 'O''NEIL' stays doubled in the generated INSERT, as a SQL literal
		// needs.
		assertTrue(out, out.contains("REM INSERTING into DEPT\nSET DEFINE OFF;\n"
				+ "Insert into DEPT (DEPTNO,DNAME) values (7,'O''NEIL');\n"));
		assertTrue(out, out.contains("DEPTNO   DNAME\n------   ------\n     7   O'NEIL\n"));
		// Of the last two SET SQLFORMAT lines, only one usage line is printed, and the final query
		// comes out in the plain column layout.
		assertTrue(out, out.endsWith("Usage: SET SQLFORMAT ANSICONSOLE|INSERT|DEFAULT\nDNAME\n------\nO'NEIL\n"));
	}

	/** The database's BLOB encoder, standing in: gives back the RAW it gets, as it got it. */
	public static byte[] uuencode(byte[] raw, String type, String fileName) {
		// Registered below through CREATE ALIAS as utl_encode.uuencode; type and fileName are not
		// used.
		return raw;
	}

	@Test
	public void sqlFormatInsertKeepsTheBytesOfABlob() throws Exception {
		// CREATE ALIAS binds the SQL function to this class's public static uuencode, named
		// through getName so the path stays right if the class moves.
		String out = start("create schema utl_encode;\ncreate alias utl_encode.uuencode for \""
				+ ScriptRunnerTest.class.getName() + ".uuencode\";\ncreate table pic (id number, img blob);\n"
				+ "insert into pic values (1, hextoraw('FF00D8'));\nset sqlformat insert\nselect * from pic;\n", "",
				"scott/tiger@//localhost:1521/srblob");
		// The encoder returns its input, so the BLOB comes out as the hex of its bytes.
		assertTrue(out, out.contains("Insert into PIC (ID,IMG) values (1,'FF00D8');\n"));
	}

	@Test
	public void sqlFormatInsertReportsABlobTheEncoderFails() throws Exception {
		// Mend of the BLOB that the encoder fails on: its error is logged, not dropped (the database
		// stand-in has no utl_encode, so the encode call fails).
		List<LogRecord> warnings = new ArrayList<>();
		Logger log = Logger.getLogger(InsertFormatter.class.getName());
		// Collects every record the formatter's logger publishes; finally removes it so it does
		// not stay attached for other tests.
		Handler handler = new Handler() {
			@Override public void publish(LogRecord record) { warnings.add(record); }
			@Override public void flush() {}
			@Override public void close() {}
		};
		log.addHandler(handler);
		try {
			String out = start("create table pic (id number, img blob);\ninsert into pic values (1, hextoraw('FF00D8'));\n"
					+ "set sqlformat insert\nselect * from pic;\n", "", "scott/tiger@//localhost:1521/srblobfail");
			// The BLOB that cannot be encoded is written as EMPTY_BLOB(), and the row is still
			// output.
			assertTrue(out, out.contains("values (1, EMPTY_BLOB());\n"));
		} finally {
			log.removeHandler(handler);
		}
		// Checked after the handler is gone: the first record must be a WARNING, and get(0) throws
		// if none was logged.
		assertEquals(Level.WARNING, warnings.get(0).getLevel());
	}

	@Test
	public void showDdlAndNumbersAnswerFromTheDatabase() throws Exception {
		String out = start("create table t (id number primary key, amt number(10,2));\ninsert into t values (10, 20);\n"
				+ "select * from t;\nshow parameter mode\nshow con_name\nshow nls\nddl t\nset ddl sqlterminator on\nddl t\n",
				"", "scott/tiger@//localhost:1521/srdict");
		// plain digits as the driver gives them (H2 writes 1E+1 and 20.00)
		assertTrue(out, out.contains("ID AMT\n-- ---\n10 20\n"));
		// show parameter prints the name, the type and the value.
		assertTrue(out, out.contains("mode string Oracle\n"));
		// The container name is the database name from the connect string, in upper case.
		assertTrue(out, out.contains("CON_NAME \n------------------------------\nSRDICT\n"));
		assertTrue(out, out.contains("NLS_DATE_FORMAT YYYY-MM-DD HH24:MI:SS\n") && out.contains("SESSION_TIMEZONE_OFFSET "));
		// The table DDL carries the logon user as owner and quotes every name.
		assertTrue(out, out.contains("TABLE \"SCOTT\".\"T\"(\n    \"ID\" DECFLOAT(40) NOT NULL,\n    \"AMT\" NUMERIC(10, 2)\n)\n"));
		// the first DDL has no terminator; SET DDL keeps it in the session for the second
		assertTrue(out, out.contains("PRIMARY KEY(\"ID\")\nOperation completed successfully\nDDL option SQLTERMINATOR ON\n")
				&& out.contains("PRIMARY KEY(\"ID\");\n"));
	}

	@Test
	public void exitGivesItsStatusToTheCaller() throws Exception {
		// Run without the helper because the helper requires status 0.
		File f = tmp.newFile();
		Files.writeString(f.toPath(), "show pagesize\nexit 3\nshow linesize\n");
		ScriptRunnerContext ctx = new ScriptRunnerContext();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ctx.setOutputStreamWrapper(out);
		// exit 3 ends the script with status 3 and skips show linesize, so only the pagesize line
		// was printed.
		assertEquals(3, ScriptRunner.start(new String[] { "@" + f }, ctx, new ByteArrayInputStream(new byte[0])));
		assertEquals("pagesize 14\n", out.toString(StandardCharsets.UTF_8));
	}

	@Test
	public void setDdlNamesABadValueOrAnUnknownParameter() throws Exception {
		String out = start("set ddl storage maybe\nset ddl nosuch on\n", "", "scott/tiger@//localhost:1521/srddlbad");
		// The bad value and the parameter name are echoed in upper case; an unknown parameter gets
		// a message of its own.
		assertTrue(out, out.contains("Invalid value MAYBE for SET DDL parameter STORAGE\n"));
		assertTrue(out, out.contains("Invalid SET DDL parameter NOSUCH\n"));
	}
}
