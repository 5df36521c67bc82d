package oracle.dbtools.app;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class SqlRecognizerTest {
	private static final String Q = "select e.ename, sal * 2 as dbl from hr.emp e, dept d "
			+ "where e.deptno = d.deptno and sal between 1 and 2 order by 1";

	@Test
	public void findsColumnsTablesPredicatesAndOrder() {
		assertEquals(Arrays.asList("e.ename", "sal * 2 as dbl"), SqlRecognizer.getColumns(Q));
		assertEquals(Arrays.asList("hr.emp e", "dept d"), SqlRecognizer.getTables(Q));
		assertEquals(Arrays.asList("e.deptno = d.deptno", "sal between 1 and 2"), SqlRecognizer.getPredicates(Q));
		assertEquals(Arrays.asList("1"), SqlRecognizer.getOrderBy(Q));
	}

	@Test
	public void masksPasswordsButNotDivisionsOrSubstitutions() {
		assertEquals("alter user u identified by ******; select a/b from t; create user v identified by &pw",
				SqlRecognizer.reductPwd("alter user u identified by secret; select a/b from t; create user v identified by &pw"));
	}
}
