package oracle.dbtools.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Literals2BindsTest {

	@Test
	public void literalsOfStatementsBecomeBindsButNotThoseOfDbmsOutputOrDeclarations() {
		Literals2Binds b = Literals2Binds.bindAid("declare\n  n number(5) := 3;\nbegin\n"
				+ "  dbms_output.put_line('x');\n  tst(1.5, 'a', :7);\nend;");
		assertEquals("declare\n  n number(5) := 3;\nbegin\n  dbms_output.put_line('x');\n"
				+ "  tst(TO_NUMBER(:AUXSQLDBIND8), TO_CHAR(:AUXSQLDBIND9), :7);\nend;", b.getSql());
		assertEquals("1.5", b.getBinds().get("AUXSQLDBIND8"));
		assertEquals("a", b.getBinds().get("AUXSQLDBIND9"));
	}

	@Test
	public void aPragmaLeavesTheCodeAsItIs() {
		String code = "declare\n  pragma autonomous_transaction;\nbegin\n  tst(1);\nend;";
		assertEquals(code, Literals2Binds.bindAid(code).getSql());
	}
}
