package oracle.dbtools.app;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PsrChecksTest {

	@Test
	public void reportsRuleHitsByPositionAndHonoursExclusions() {
		// count(*) is no SELECT *
		String code = "begin\n  loop\n    commit;\n  end loop;\nend;\n/\nselect * from emp where id = 7;\nselect count(*) from emp;\n";
		PsrChecks scan = new PsrChecks();
		List<String> hits = new ArrayList<String>();
		for (Issue i : scan.report(code)) {
			hits.add(i.line + ":" + i.col + " " + i.ruleNo);
		}
		assertEquals("[2:4 R002, 6:7 R001, 6:29 R010]", hits.toString());
		scan.ruleExclusions.add("R010");
		assertEquals(2, scan.report(code).size());
	}
}
