/*
 * Feeds small XML documents to MetricsParser and ReportsParser and checks the Alias objects they
 * return. A metrics querytype becomes one alias in the system group that holds all its queries,
 * and getQuery picks one by database version. With minversion 10 and 12.1, version 11.2 gets the
 * first query and 19 gets the second. A report display of style Table becomes an alias whose name
 * starts with Rep and whose description joins the folder path and the display description, while
 * Chart displays are left out.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.alias;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.Test;

import oracle.dbtools.common.utils.Version;

public class MetricsReportsParserTest {

	@Test
	public void metricQuerytypesBecomeSystemAliasesWithTheirVersionedQuery() throws Exception {
		String xml = "<metrics><querytype id=\"waits\"><queries>"
				+ "<query minversion=\"10\"><sql><![CDATA[select 10 from dual]]></sql></query>"
				+ "<query minversion=\"12.1\"><sql><![CDATA[select 12 from dual]]></sql></query>"
				+ "</queries></querytype></metrics>";
		List<Alias> aliases = new MetricsParser().processXML(new ByteArrayInputStream(xml.getBytes()));
		assertEquals(1, aliases.size());
		assertEquals("waits", aliases.get(0).getName());
		assertEquals("system", aliases.get(0).getGroup());
		assertEquals("select 10 from dual", aliases.get(0).getQuery(new Version("11.2")));
		assertEquals("select 12 from dual", aliases.get(0).getQuery(new Version("19")));
	}

	@Test
	public void reportDisplaysBecomeRepAliasesAndChartsAreSkipped() throws Exception {
		String xml = "<displays><folder><name>Top</name>"
				+ "<display style=\"Table\" type=\"\"><name>top sql</name><description>Heavy</description>"
				+ "<query><sql>select 1 from dual</sql></query></display>"
				+ "<display style=\"Chart\" type=\"\"><name>chart</name><query><sql>select 2 from dual</sql></query></display>"
				+ "</folder></displays>";
		List<Alias> aliases = new ReportsParser().processXML(new ByteArrayInputStream(xml.getBytes()));
		assertEquals(1, aliases.size());
		assertEquals("RepTopsql", aliases.get(0).getName());
		assertEquals("/Top: Heavy", aliases.get(0).getDesc());
		// The report query carries no minversion, so even version 8 gets it.
		assertEquals("select 1 from dual", aliases.get(0).getQuery(new Version("8")));
	}
}
