/*
 * Checks ResultSets.columns on one row of a table with varied column types. The returned map is
 * keyed by lower-case column name and leaves out the columns named in the excluded set, which is
 * given in upper case. Numbers come back as Number, a BINARY_DOUBLE NaN as the text NaN, and RAW
 * bytes as upper-case hex. A CLOB comes back as a Reader that the caller reads and closes.
 */
package oracle.dbtools.rest.resource.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.Reader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import oracle.dbtools.common.util.StreamCopy;

public class ResultSetsTest {
	@Test
	public void columnsByAliasWithDatabaseTypesRepresented() throws Exception {
		try (Connection conn = DriverManager.getConnection("jdbc:oracle:thin:@//localhost:1521/RESULTSETS026", "APP", "pw");
				Statement stmt = conn.createStatement()) {
			stmt.execute("create table emp (ename varchar2(20), sal number, ratio binary_double, badge raw(2), cv clob, secret varchar2(9))");
			stmt.execute("insert into emp values ('KING', 5000, 'NaN', X'0AFF', 'long text', 'x')");
			try (ResultSet rs = stmt.executeQuery("select * from emp")) {
				rs.next();
				// rs.next() has to come first because columns reads the current row.
				Map<String, Object> row = new ResultSets().columns(rs, Set.of("SECRET"));
				assertEquals(Set.of("ename", "sal", "ratio", "badge", "cv"), row.keySet());
				assertEquals("KING", row.get("ename"));
				assertEquals(5000, ((Number) row.get("sal")).intValue());
				// JSON has no NaN: the floating column type overrides the pass-through of numbers
				assertEquals("NaN", row.get("ratio"));
				assertEquals("0AFF", row.get("badge"));
				StringBuilder text = new StringBuilder();
				try (Reader r = (Reader) row.get("cv")) {
					StreamCopy.drain(r, text);
				}
				assertEquals("long text", text.toString());
			}
		}
	}
}
