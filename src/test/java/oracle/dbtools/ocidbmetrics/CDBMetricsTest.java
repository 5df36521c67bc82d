package oracle.dbtools.ocidbmetrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CDBMetricsTest {

	@Test
	public void setupScriptGrantsViewsAndWrapsXTables() {
		String script = new CDBMetrics().getSetupScript("MON");
		assertTrue(script.contains("grant select on v_$session to MON;"));
		assertTrue(script.contains("create view x_ksuse as select * from x$ksuse;"));
	}

	@Test
	public void everyQueryLoadsAndNonSysUsersReadTheWrapperViews() throws Exception {
		CDBMetrics cdb = new CDBMetrics();
		assertEquals(cdb.getFiles().length, cdb.getALLSQL("SYS").size());
		assertTrue(cdb.getSQL("MON", "Session.sql").contains("sys.x_ksuse"));
		assertTrue(cdb.getSQL("sys", "Session.sql").contains("x$ksuse"));
	}
}
