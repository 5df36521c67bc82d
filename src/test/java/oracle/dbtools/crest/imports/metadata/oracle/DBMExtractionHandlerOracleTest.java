/*
 * Creates schema objects over JDBC, runs DBMExtractionHandlerOracle through importDesign, and
 * inspects the resulting RelationalDesign and its Oracle storage design. The DBObject list decides
 * what is imported. The first test asks for two tables, a view and a sequence, then checks
 * columns, mandatory flags, foreign key names, the delete rule and the logged statement count. The
 * second test checks that a name containing an underscore brings in only that object's columns.
 * Each test connects with its own service name before creating its objects.
 */
package oracle.dbtools.crest.imports.metadata.oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.relational.TableView;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.util.logging.ImportLogger;
import oracle.dbtools.jdv.JDVUtil;

/**
 * Metadata import from the database stand-in: tables, keys and a view come through the driver's
 * metadata, a sequence through ALL_SEQUENCES.
 */
public class DBMExtractionHandlerOracleTest {

	@Test
	public void generateDesignImportsTablesKeysAndViews() throws Exception {
		// Both the connection and the statement are closed when the block ends.
		try (Connection conn = DriverManager.getConnection("jdbc:oracle:thin:@//localhost:1521/IMP017", "SCOTT", "tiger");
				Statement st = conn.createStatement()) {
			st.execute("CREATE TABLE DEPT (DEPTNO NUMBER(2) CONSTRAINT DEPT_PK PRIMARY KEY, DNAME VARCHAR2(14))");
			// REFERENCES DEPT has no column list, so it points at DEPT's primary key, which is why
			// the remote key is expected to be DEPT_PK.
			st.execute("CREATE TABLE EMP (EMPNO NUMBER(4) PRIMARY KEY, DEPTNO NUMBER(2) NOT NULL,"
					+ " CONSTRAINT EMP_DEPT_FK FOREIGN KEY (DEPTNO) REFERENCES DEPT ON DELETE CASCADE)");
			st.execute("CREATE VIEW EMP_V AS SELECT EMPNO, DEPTNO FROM EMP");
			st.execute("CREATE SEQUENCE EMP_SEQ");

			// Objects to import, each given by name, object type and owner.
			List<DBObject> objects = new ArrayList<DBObject>();
			objects.add(new DBObject(true, "EMP", "TABLE", "SCOTT"));
			objects.add(new DBObject(true, "DEPT", "TABLE", "SCOTT"));
			objects.add(new DBObject(true, "EMP_V", "VIEW", "SCOTT"));
			objects.add(new DBObject(true, "EMP_SEQ", "SEQUENCE", "SCOTT"));
			ImportLogger log = new ImportLogger();
			RelationalDesign rd = importDesign(conn, objects, log);

			// Only the two tables go into the table set; the view and the sequence land in their
			// own sets.
			assertEquals(2, rd.getTableSet().size());
			Table emp = rd.getTableSet().getBySchemaAndName("SCOTT", "EMP");
			// DEPTNO was declared NOT NULL, so its column comes in as mandatory.
			assertTrue(emp.getElementByName("DEPTNO").isMandatory());
			assertEquals("EMP_DEPT_FK", emp.getFKAssociations()[0].getName());
			assertEquals("DEPT_PK", emp.getFKAssociations()[0].getRemoteKey().getName());
			// The foreign key is expected to be mandatory; its only column, DEPTNO, is NOT NULL.
			assertTrue(emp.getFKAssociations()[0].isMandatory());
			assertEquals("CASCADE", emp.getFKAssociations()[0].getDeleteRule());

			TableView view = rd.getTableViewSet().getByName("EMP_V");
			assertNotNull(view);
			// The view's two elements are the two columns in its select list.
			assertEquals(2, view.getElements().size());

			// The cast depends on the RDBMS site that importDesign selects from the handler.
			StorageDesignOracle sd = (StorageDesignOracle) rd.getStorageDesign();
			assertNotNull(sd.getUserSet().getByName("SCOTT"));
			assertEquals(1, sd.getSequenceSet().size());
			assertNotNull(sd.getSequenceSet().getByOwnerAndName("SCOTT", "EMP_SEQ"));
			// Four statements are logged, as many as the objects requested.
			assertEquals(4, log.getImportedStatements());
		}
	}

	@Test
	public void underscoreInTableNameMatchesOnlyThatTable() throws Exception {
		// Mend of MOHTable (and MOHView): the name was a search pattern, so AXB's columns were merged
		// into A_B, and VXB's into V_B.
		try (Connection conn = DriverManager.getConnection("jdbc:oracle:thin:@//localhost:1521/IMP017U", "SCOTT", "tiger");
				Statement st = conn.createStatement()) {
			// A_B and AXB differ only where A_B has an underscore, which JDBC metadata name
			// patterns read as any single character.
			st.execute("CREATE TABLE A_B (ID NUMBER(4) PRIMARY KEY)");
			st.execute("CREATE TABLE AXB (ID NUMBER(4) PRIMARY KEY, NOTE VARCHAR2(10))");
			st.execute("CREATE VIEW V_B AS SELECT ID FROM A_B");
			st.execute("CREATE VIEW VXB AS SELECT ID, NOTE FROM AXB");

			List<DBObject> objects = new ArrayList<DBObject>();
			objects.add(new DBObject(true, "A_B", "TABLE", "SCOTT"));
			objects.add(new DBObject(true, "V_B", "VIEW", "SCOTT"));
			RelationalDesign rd = importDesign(conn, objects, new ImportLogger());

			Table ab = rd.getTableSet().getBySchemaAndName("SCOTT", "A_B");
			// One element means only A_B's ID was imported; AXB's NOTE would make two.
			assertEquals(1, ab.getElements().length);
			// Likewise V_B keeps its single column, and VXB's two columns are not merged in.
			assertEquals(1, rd.getTableViewSet().getByName("V_B").getElements().size());
		}
	}

	/** Imports the objects into a new design, as the design-model tools do. */
	private static RelationalDesign importDesign(Connection conn, List<DBObject> objects, ImportLogger log) throws Exception {
		// Every call builds a new design, so nothing carries over between tests.
		Design design = JDVUtil.getDesign();
		RelationalDesign rd = design.getRelationalDesign();
		DBMExtractionHandlerOracle handler = new DBMExtractionHandlerOracle(design);
		// init runs on the connection before the site is read from the handler, and the storage
		// design is opened before generateDesign fills the design.
		handler.init(conn);
		rd.setSelectedRDBMSSite(handler.getRDBMSSite());
		rd.getStorageDesign().openStorageDesign();
		handler.generateDesign(conn, objects, log);
		return rd;
	}
}
