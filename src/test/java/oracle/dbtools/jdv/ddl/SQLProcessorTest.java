package oracle.dbtools.jdv.ddl;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import oracle.dbtools.jdv.model.JDVElement;

/** The SQL form of a duality view read into its tables and columns through the SQL parser stand-in. */
public class SQLProcessorTest {

	@Test
	public void nestedAndSingletonTables() throws Exception {
		JDVElement dept = SQLProcessor.getDVRootDefinition("SELECT JSON {'_id' : d.deptno, 'deptName' : d.dname WITH NOUPDATE, "
				+ "'employees' : [ SELECT JSON {'empNo' : e.empno, 'name' : e.ename} FROM scott.emp e WITH INSERT DELETE "
				+ "WHERE e.deptno = d.deptno ] } FROM dept d WITH INSERT UPDATE", "SCOTT", "DEPT_DV");
		assertEquals("dept", dept.getTable_name());
		assertEquals("d", dept.getTableAlias());
		assertEquals("true", dept.getAllow_insert());
		assertEquals(3, dept.getElements().size());
		JDVElement id = dept.getElements().get(0);
		assertEquals("deptno", id.getColumn_name());
		assertEquals("_id", id.getJson_key_name());
		assertEquals("false", dept.getElements().get(1).getAllow_update());
		JDVElement emp = dept.getElements().get(2);
		assertEquals("scott", emp.getTable_owner());
		assertEquals("emp", emp.getTable_name());
		assertEquals("employees", emp.getJson_key_name());
		assertEquals("nested", emp.getRelationship());
		assertEquals("true", emp.getAllow_delete());
		assertEquals("ename", emp.getElements().get(1).getColumn_name());

		JDVElement e = SQLProcessor.getDVRootDefinition("SELECT JSON {'_id' : e.empno, 'dept' : ( SELECT JSON "
				+ "{'dname' : d.dname} FROM dept d WHERE d.deptno = e.deptno ) } FROM emp e", null, "EMP_DV");
		assertEquals("singleton", e.getElements().get(1).getRelationship());
		assertEquals("dname", e.getElements().get(1).getElements().get(0).getColumn_name());
	}

	@Test
	public void schemaQualifiedTableWithoutAlias() throws Exception {
		// Mend of SQLProcessor: the schema was taken as the table name and the table as the alias.
		JDVElement dept = SQLProcessor.getDVRootDefinition("SELECT JSON {'_id' : deptno, 'deptName' : dname} FROM hr.dept",
				"HR", "DEPT_DV");
		assertEquals("hr", dept.getTable_owner());
		assertEquals("dept", dept.getTable_name());
	}
}
