package oracle.dbtools.parser.plsql;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import oracle.dbtools.parser.Lexer;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.ParseNode;

/** The SQL form of a JSON duality view parses into the clauses the duality-view reader walks. */
public class DualityViewParseTest {

	private static List<String> texts(ParseNode root, List<LexerToken> src, String symbol) {
		List<String> ret = new ArrayList<String>();
		for (ParseNode n : root.descendants()) {
			if (n.contains(symbol)) {
				StringBuilder sb = new StringBuilder();
				for (int i = n.from; i < n.to; i++) {
					sb.append(i > n.from ? " " : "").append(src.get(i).content);
				}
				ret.add(sb.toString());
			}
		}
		return ret;
	}

	@Test
	public void objectEntriesSubqueryAndTags() {
		String sql = "CREATE JSON RELATIONAL DUALITY VIEW dept_dv AS SELECT JSON {'_id' : d.deptno, "
				+ "'deptName' : d.dname WITH NOUPDATE, 'employees' : [ SELECT JSON {'empNo' : e.empno} FROM emp e "
				+ "WITH INSERT WHERE e.deptno = d.deptno ] } FROM dept d WITH INSERT UPDATE";
		SqlEarley earley = SqlEarley.getInstance();
		List<LexerToken> src = Lexer.parse(sql);
		Matrix matrix = new Matrix(earley);
		earley.parse(src, matrix);
		ParseNode root = earley.forest(src, matrix);
		assertEquals(2, texts(root, src, "object_gen_clause").size());
		assertEquals(List.of("'_id' : d . deptno", "'deptName' : d . dname WITH NOUPDATE",
				"'employees' : [ SELECT JSON { 'empNo' : e . empno } FROM emp e WITH INSERT WHERE e . deptno = d . deptno ]",
				"'empNo' : e . empno"), texts(root, src, "entry"));
		assertEquals(List.of("SELECT JSON { 'empNo' : e . empno } FROM emp e WITH INSERT WHERE e . deptno = d . deptno"),
				texts(root, src, "duality_subquery"));
		assertEquals(List.of("NOUPDATE"), texts(root, src, "json_col_tags"));
		assertEquals(List.of("INSERT", "INSERT", "UPDATE"), texts(root, src, "json_obj_tags"));
		assertEquals(List.of("e . deptno = d . deptno"), texts(root, src, "comparison_condition"));
		assertEquals(List.of("emp e", "dept d"), texts(root, src, "from_clause"));
	}
}
