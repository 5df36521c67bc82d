package oracle.dbtools.app;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SqlCompleterTest {

	private static String complete(String input) {
		return new SqlCompleter(null).complete(input, input.length()).toString();
	}

	@Test
	public void suggestsTheKeywordsThatMayFollowInTheClause() {
		String after = complete("select ename from emp where sal > 1 ");
		assertTrue(after, after.contains("AND KEYWORD") && after.contains("ORDER KEYWORD"));
		assertTrue(complete("sel").contains("SELECT KEYWORD"));
	}
}
