/*
 * Tests JDVUtil's duality view output (view JSON, JSON schema, context and DDL) and SdnBridge's
 * table details, all against one shared connection. setUp makes the DEPT and EMP tables and fills
 * four dictionary tables under SYS with one view, DEPT_DV. That view is rooted at DEPT, with EMP
 * nested under it through DEPTNO as the key "employees". Each request is an SdnRequestWrapper
 * whose parameter map carries the object type, owner and name. The JSON from getObjectDetails is
 * passed back as the body of getDualityViewDDL. Some tests add further views to the same
 * dictionary tables, so view names must differ from test to test.
 */
package oracle.dbtools.jdv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import oracle.dbtools.modeler.SdnBridge;
import oracle.dbtools.modeler.SdnRequestWrapper;

/**
 * Duality view JSON, JSON schema and DDL, and table details, read from the database stand-in:
 * DEPT and EMP are real tables; the duality view dictionary (which only the server has) is
 * given as tables the test fills.
 */
public class JDVUtilTest {

	/**
	 * Opened once in setUp and used by every test until tearDown closes it, so rows one test
	 * inserts are visible to the tests that run after it.
	 */
	static Connection conn;

	@BeforeClass
	public static void setUp() throws Exception {
		conn = DriverManager.getConnection("jdbc:oracle:thin:@//localhost:1521/JDV017", "HR", "hr");
		try (Statement st = conn.createStatement()) {
			// The constraint names are given so the bridge test can assert EMP_DEPT_FK and the
			// table it refers to.
			st.execute("CREATE TABLE DEPT (DEPTNO NUMBER(2) CONSTRAINT DEPT_PK PRIMARY KEY, DNAME VARCHAR2(14) NOT NULL)");
			st.execute("CREATE TABLE EMP (EMPNO NUMBER(4) CONSTRAINT EMP_PK PRIMARY KEY, ENAME VARCHAR2(10),"
					+ " DEPTNO NUMBER(2) CONSTRAINT EMP_DEPT_FK REFERENCES DEPT (DEPTNO))");
			st.execute("CREATE TABLE SYS.ALL_JSON_DUALITY_VIEWS (OWNER VARCHAR2(128), VIEW_NAME VARCHAR2(128), ROOT_TABLE_OWNER VARCHAR2(128),"
					+ " ROOT_TABLE_NAME VARCHAR2(128), ALLOW_INSERT VARCHAR2(3), ALLOW_UPDATE VARCHAR2(3), ALLOW_DELETE VARCHAR2(3),"
					+ " READ_ONLY VARCHAR2(3), STATUS VARCHAR2(7), JSON_SCHEMA CLOB)");
			st.execute("CREATE TABLE SYS.ALL_JSON_DUALITY_VIEW_TABS (OWNER VARCHAR2(128), VIEW_NAME VARCHAR2(128), TABLE_OWNER VARCHAR2(128),"
					+ " TABLE_NAME VARCHAR2(128), ALLOW_INSERT VARCHAR2(3), ALLOW_UPDATE VARCHAR2(3), ALLOW_DELETE VARCHAR2(3),"
					+ " IS_ROOT_TABLE VARCHAR2(3), TABLE_NUMBER NUMBER, PARENT_TABLE_NUMBER NUMBER, WHERE_CLAUSE VARCHAR2(4000),"
					+ " RELATIONSHIP VARCHAR2(9))");
			st.execute("CREATE TABLE SYS.ALL_JSON_DUALITY_VIEW_TAB_COLS (OWNER VARCHAR2(128), VIEW_NAME VARCHAR2(128),"
					+ " TABLE_OWNER VARCHAR2(128), TABLE_NAME VARCHAR2(128), TABLE_NUMBER NUMBER, COLUMN_NAME VARCHAR2(128),"
					+ " JSON_KEY_NAME VARCHAR2(128), DATA_TYPE VARCHAR2(128), ALLOW_UPDATE VARCHAR2(3), IS_FLEX_COL VARCHAR2(3),"
					+ " PRIMARY_KEY_POS NUMBER)");
			st.execute("CREATE TABLE SYS.ALL_JSON_DUALITY_VIEW_LINKS (OWNER VARCHAR2(128), VIEW_NAME VARCHAR2(128),"
					+ " PARENT_TABLE_OWNER VARCHAR2(128), PARENT_TABLE_NAME VARCHAR2(128), CHILD_TABLE_OWNER VARCHAR2(128),"
					+ " CHILD_TABLE_NAME VARCHAR2(128), FROM_COLUMN VARCHAR2(128), TO_COLUMN VARCHAR2(128), KEY_NAME VARCHAR2(128))");
			st.execute("INSERT INTO SYS.ALL_JSON_DUALITY_VIEWS VALUES ('HR', 'DEPT_DV', 'HR', 'DEPT', 'YES', 'YES', 'NO', 'NO', 'VALID', NULL)");
			// DEPT has TABLE_NUMBER 1 and no parent, which makes it the root. EMP has TABLE_NUMBER
			// 2, PARENT_TABLE_NUMBER 1 and relationship 'nested', which puts it inside the DEPT
			// document.
			st.execute("INSERT INTO SYS.ALL_JSON_DUALITY_VIEW_TABS VALUES ('HR', 'DEPT_DV', 'HR', 'DEPT', 'YES', 'YES', 'NO', 'YES', 1, NULL, NULL, NULL)");
			st.execute("INSERT INTO SYS.ALL_JSON_DUALITY_VIEW_TABS VALUES ('HR', 'DEPT_DV', 'HR', 'EMP', 'NO', 'NO', 'NO', 'NO', 2, 1, NULL, 'nested')");
			// PRIMARY_KEY_POS 1 and the JSON key "_id" make DEPTNO the document key; the other
			// columns map to "name", "empno" and "ename".
			st.execute("INSERT INTO SYS.ALL_JSON_DUALITY_VIEW_TAB_COLS VALUES ('HR', 'DEPT_DV', 'HR', 'DEPT', 1, 'DEPTNO', '_id', 'NUMBER', 'YES', 'NO', 1)");
			st.execute("INSERT INTO SYS.ALL_JSON_DUALITY_VIEW_TAB_COLS VALUES ('HR', 'DEPT_DV', 'HR', 'DEPT', 1, 'DNAME', 'name', 'VARCHAR2', 'YES', 'NO', NULL)");
			st.execute("INSERT INTO SYS.ALL_JSON_DUALITY_VIEW_TAB_COLS VALUES ('HR', 'DEPT_DV', 'HR', 'EMP', 2, 'EMPNO', 'empno', 'NUMBER', 'NO', 'NO', 1)");
			st.execute("INSERT INTO SYS.ALL_JSON_DUALITY_VIEW_TAB_COLS VALUES ('HR', 'DEPT_DV', 'HR', 'EMP', 2, 'ENAME', 'ename', 'VARCHAR2', 'NO', 'NO', NULL)");
			// The link joins DEPT.DEPTNO to EMP.DEPTNO under the key "employees", which the view
			// test reads back as the element's jsonKeyName and fkColumns.
			st.execute("INSERT INTO SYS.ALL_JSON_DUALITY_VIEW_LINKS VALUES ('HR', 'DEPT_DV', 'HR', 'DEPT', 'HR', 'EMP', 'DEPTNO', 'DEPTNO', 'employees')");
		}
	}

	@AfterClass
	public static void tearDown() throws Exception {
		conn.close();
	}

	/**
	 * The extra arguments are read as key, value pairs after the object type. The loop needs both
	 * i and i + 1 in range, so an odd trailing argument is dropped: ("a", "1", "b") puts only a=1.
	 */
	static SdnRequestWrapper request(String method, String type, String body, String... more) {
		Map<String, String> p = new HashMap<String, String>();
		p.put(JDVUtil.TYPE_OF_OBJECT, type);
		for (int i = 0; i + 1 < more.length; i += 2) {
			p.put(more[i], more[i + 1]);
		}
		return new SdnRequestWrapper(method, p, body);
	}

	/**
	 * Prepends the owner and name of DEPT_DV, so the pair (FORMAT, "DDL") becomes OBJECT_OWNER,
	 * HR, OBJECT_NAME, DEPT_DV, FORMAT, DDL. Every request built this way is a GET.
	 */
	static SdnRequestWrapper viewRequest(String type, String body, String... more) {
		String[] all = new String[more.length + 4];
		all[0] = JDVUtil.OBJECT_OWNER;
		all[1] = "HR";
		all[2] = JDVUtil.OBJECT_NAME;
		all[3] = "DEPT_DV";
		System.arraycopy(more, 0, all, 4, more.length);
		return request("GET", type, body, all);
	}

	static JsonObject json(String text) {
		return Json.createReader(new StringReader(text)).readObject();
	}

	@Test
	public void viewJsonGivesGraphQLAndSqlDDL() throws Exception {
		String viewJson = JDVUtil.getObjectDetails(conn, viewRequest(JDVUtil.DUALITY_VIEW, null));
		// Index 2 of the definition's elements is taken as the nested EMP entry; its key name and
		// foreign key columns come from the link row.
		JsonObject emp = json(viewJson).getJsonObject("definition").getJsonArray("elements").getJsonObject(2);
		assertEquals("employees", emp.getString("jsonKeyName"));
		assertEquals("DEPTNO", emp.getString("fkColumns"));

		// With no FORMAT parameter the DDL comes out in the annotated form, with @insert, @update
		// and @link.
		String gql = JDVUtil.getDualityViewDDL(conn, viewRequest(JDVUtil.DUALITY_VIEW, viewJson));
		assertTrue(gql, gql.startsWith("CREATE OR REPLACE FORCE EDITIONABLE JSON RELATIONAL DUALITY VIEW"));
		// DEPT's table row allows insert and update but not delete, so only @insert and @update
		// follow its name.
		assertTrue(gql, gql.contains("dept @insert @update {"));
		// The link row's TO_COLUMN DEPTNO gives the @link target.
		assertTrue(gql, gql.contains("@link (to : [DEPTNO])"));

		// FORMAT "DDL" gives the SQL form instead: a subquery over EMP joined to DEPT on DEPTNO.
		String sql = JDVUtil.getDualityViewDDL(conn, viewRequest(JDVUtil.DUALITY_VIEW, viewJson, JDVUtil.FORMAT, "DDL"));
		assertTrue(sql, sql.contains("'employees' : "));
		assertTrue(sql, sql.contains("FROM EMP e"));
		assertTrue(sql, sql.contains("WHERE  e.DEPTNO = d.DEPTNO"));
		// The view row allows insert and update and not delete, so the WITH clause lists INSERT
		// UPDATE only.
		assertTrue(sql, sql.contains("WITH  INSERT UPDATE"));

		// SQL_QUERY gives only the SELECT JSON query, with neither the CREATE header nor the WITH
		// clause.
		String query = JDVUtil.getDualityViewDDL(conn, viewRequest(JDVUtil.DUALITY_VIEW, viewJson, JDVUtil.FORMAT, JDVUtil.SQL_QUERY));
		assertTrue(query, query.startsWith("SELECT JSON {") && !query.contains("WITH"));
	}

	@Test
	public void jsonSchemaAndContextOfTheView() throws Exception {
		JsonObject schema = json(JDVUtil.getObjectDetails(conn, viewRequest(JDVUtil.JDV_JSON_SCHEMA, null)));
		JsonObject employees = schema.getJsonObject("properties").getJsonObject("employees");
		assertEquals("array", employees.getString("type"));
		// _id and name, the two DEPT columns, take orders 1 and 2, so the nested array comes
		// third.
		assertEquals(3, employees.getInt("order"));
		assertEquals("string", employees.getJsonObject("items").getJsonObject("properties").getJsonObject("ename").getString("type"));

		JsonObject context = json(JDVUtil.getObjectDetails(conn, viewRequest(JDVUtil.JDV_CONTEXT, null)));
		assertEquals("DEPT_DV", context.getJsonObject("dualityView").getString("viewName"));
		// Both DEPT and EMP are listed for DEPT_DV.
		assertEquals(2, context.getJsonArray("tables").size());

		// An owner and name with no dictionary row give the empty object rather than an error.
		assertEquals("{}", JDVUtil.getObjectDetails(conn, request("GET", JDVUtil.JDV_CONTEXT, null, JDVUtil.OBJECT_OWNER, "HR",
				JDVUtil.OBJECT_NAME, "NO_SUCH_DV")));
	}

	@Test
	public void jsonSchemaOfABinaryColumnIsWellFormed() throws Exception {
		// Mend of Transform: a column type with no JSON or extended type left a comma right after its "{".
		try (Statement st = conn.createStatement()) {
			// PIC_DV reuses DEPT as its root. LOGO appears only in the dictionary rows and not in
			// the DEPT table itself, so the schema follows those rows.
			st.execute("INSERT INTO SYS.ALL_JSON_DUALITY_VIEWS VALUES ('HR', 'PIC_DV', 'HR', 'DEPT', 'YES', 'YES', 'NO', 'NO', 'VALID', NULL)");
			st.execute("INSERT INTO SYS.ALL_JSON_DUALITY_VIEW_TABS VALUES ('HR', 'PIC_DV', 'HR', 'DEPT', 'YES', 'YES', 'NO', 'YES', 1, NULL, NULL, NULL)");
			st.execute("INSERT INTO SYS.ALL_JSON_DUALITY_VIEW_TAB_COLS VALUES ('HR', 'PIC_DV', 'HR', 'DEPT', 1, 'DEPTNO', '_id', 'NUMBER', 'YES', 'NO', 1)");
			st.execute("INSERT INTO SYS.ALL_JSON_DUALITY_VIEW_TAB_COLS VALUES ('HR', 'PIC_DV', 'HR', 'DEPT', 1, 'LOGO', 'logo', 'RAW', 'YES', 'NO', NULL)");
		}
		JsonObject schema = json(JDVUtil.getObjectDetails(conn, request("GET", JDVUtil.JDV_JSON_SCHEMA, null,
				JDVUtil.OBJECT_OWNER, "HR", JDVUtil.OBJECT_NAME, "PIC_DV")));
		JsonObject logo = schema.getJsonObject("properties").getJsonObject("logo");
		// LOGO is the view's second column, so its order is 2. Its RAW type maps to no JSON type,
		// so "order" is the object's only member, which size 1 checks.
		assertEquals(2, logo.getInt("order"));
		assertEquals(1, logo.size());
	}

	@Test
	public void jsonSchemaWithAFlexFirstColumnIsWellFormed() throws Exception {
		// Mend of Transform: a skipped flex first column left a comma right after "properties": {.
		try (Statement st = conn.createStatement()) {
			// EXTRAS is inserted first and is marked as a flex column, so the column the schema
			// must skip comes before the one it keeps.
			st.execute("INSERT INTO SYS.ALL_JSON_DUALITY_VIEWS VALUES ('HR', 'FLEX_DV', 'HR', 'DEPT', 'YES', 'YES', 'NO', 'NO', 'VALID', NULL)");
			st.execute("INSERT INTO SYS.ALL_JSON_DUALITY_VIEW_TABS VALUES ('HR', 'FLEX_DV', 'HR', 'DEPT', 'YES', 'YES', 'NO', 'YES', 1, NULL, NULL, NULL)");
			st.execute("INSERT INTO SYS.ALL_JSON_DUALITY_VIEW_TAB_COLS VALUES ('HR', 'FLEX_DV', 'HR', 'DEPT', 1, 'EXTRAS', 'extras', 'JSON', 'YES', 'YES', NULL)");
			st.execute("INSERT INTO SYS.ALL_JSON_DUALITY_VIEW_TAB_COLS VALUES ('HR', 'FLEX_DV', 'HR', 'DEPT', 1, 'DEPTNO', '_id', 'NUMBER', 'YES', 'NO', 1)");
		}
		JsonObject schema = json(JDVUtil.getObjectDetails(conn, request("GET", JDVUtil.JDV_JSON_SCHEMA, null,
				JDVUtil.OBJECT_OWNER, "HR", JDVUtil.OBJECT_NAME, "FLEX_DV")));
		// Comparing the whole key set proves that _id is the only property.
		assertEquals("[_id]", schema.getJsonObject("properties").keySet().toString());
	}

	@Test
	public void bridgeAnswersTableDetailsOr404() throws Exception {
		// The body names EMP before DEPT, and the answer keeps that order, so item 0 is EMP.
		SdnRequestWrapper r = request("POST", SdnBridge.OBJECTS_DETAILS_QUERY,
				"{\"items\":[{\"objectType\":\"TABLE\",\"owner\":\"HR\",\"name\":\"EMP\"},"
						+ "{\"objectType\":\"TABLE\",\"owner\":\"HR\",\"name\":\"DEPT\"}]}");
		SdnBridge.processRequest(conn, r);
		assertEquals(200, r.getStatusCode());
		assertEquals(SdnBridge.CT_JSON, r.getResponseContentType());
		JsonArray items = json(r.getResponseBody()).getJsonArray("items");
		JsonObject emp = items.getJsonObject(0);
		assertEquals("EMP", emp.getString("name"));
		// EMP has three columns: EMPNO, ENAME and DEPTNO.
		assertEquals(3, emp.getJsonArray("columns").size());
		JsonObject fk = emp.getJsonArray("foreignKeys").getJsonObject(0);
		assertEquals("EMP_DEPT_FK", fk.getString("name"));
		// The referred table is given as owner and table name joined by a dot.
		assertEquals("HR.DEPT", fk.getString("referredTable"));

		SdnRequestWrapper missing = request("POST", SdnBridge.OBJECTS_DETAILS_QUERY,
				"{\"items\":[{\"objectType\":\"TABLE\",\"owner\":\"HR\",\"name\":\"NO_SUCH_TABLE\"}]}");
		// A request whose only item names a table that does not exist gets 404 and a text content
		// type instead of JSON.
		SdnBridge.processRequest(conn, missing);
		assertEquals(404, missing.getStatusCode());
		assertEquals(SdnBridge.CT_TEXT, missing.getResponseContentType());

		// DELETE is not served for the details query, and the answer is 501.
		SdnRequestWrapper delete = request("DELETE", SdnBridge.OBJECTS_DETAILS_QUERY, "{}");
		SdnBridge.processRequest(conn, delete);
		assertEquals(501, delete.getStatusCode());
	}

	@Test
	public void sqlDDLDropsLeadingAndOfRootFilter() throws Exception {
		// Mend of SqlGenerator: a root filter starting with AND gave "WHERE AND ...".
		JsonObject view = json(JDVUtil.getObjectDetails(conn, viewRequest(JDVUtil.DUALITY_VIEW, null)));
		// createObjectBuilder copies the definition, and add replaces tableFilter in the copy. The
		// view object is then rebuilt around the changed definition.
		JsonObject def = Json.createObjectBuilder(view.getJsonObject("definition")).add("tableFilter", "AND d.DNAME <> 'X'").build();
		String viewJson = Json.createObjectBuilder(view).add("definition", def).build().toString();
		String sql = JDVUtil.getDualityViewDDL(conn, viewRequest(JDVUtil.DUALITY_VIEW, viewJson, JDVUtil.FORMAT, "DDL"));
		// The expected text has WHERE followed directly by the condition, with the filter's
		// leading AND gone.
		assertTrue(sql, sql.contains("WHERE  d.DNAME <> 'X'"));
	}
}
