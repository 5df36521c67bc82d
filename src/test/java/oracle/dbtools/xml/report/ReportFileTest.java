/*
 * Checks that ReportFile.createDescriptor builds folder and display elements from a displays XML
 * document and, for a given version, picks the query whose minversion applies. It also checks that
 * a document with any other root gives no descriptor at all.
 */
package oracle.dbtools.xml.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import oracle.dbtools.common.utils.Version;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

public class ReportFileTest {

	private static XMLDocument parse(String xml) throws Exception {
		DOMParser p = new DOMParser();
		// Ignorable whitespace between elements is not kept in the parsed document, so only
		// element and text content reaches the descriptor.
		p.setPreserveWhitespace(false);
		p.parse(new ByteArrayInputStream(xml.getBytes()));
		return p.getDocument();
	}

	@Test
	public void readsFoldersDisplaysAndVersionedQueries() throws Exception {
		ReportFile f = ReportFile.createDescriptor(parse("<displays><folder id=\"f1\"><name>Sessions</name>"
				+ "<display id=\"d1\" style=\"Table\"><name>Active</name>"
				+ "<query minversion=\"10\"><sql><![CDATA[select * from v$session]]></sql></query>"
				+ "<query minversion=\"12\"><sql><![CDATA[select * from v$session where con_id = :c]]></sql>"
				+ "<binds><bind id=\"c\"><tooltip>container</tooltip></bind></binds></query>"
				+ "</display></folder></displays>"));
		FolderElement folder = f.getDisplaysElement().getFolders().get(0);
		assertEquals("Sessions", folder.getName());
		DisplayElement display = folder.getDisplays().get(0);
		assertEquals("Active", display.getName());
		// 11.2 is at least minversion 10 but below 12, so the first query is chosen; 19 reaches 12
		// and gets the query with the bind, and 9 is below every minversion, giving null.
		assertEquals("select * from v$session", folder.queries().get("d1").getQuery(new Version("11.2")).getSql());
		assertEquals("container", folder.queries().get("d1").getQuery(new Version("19")).getBinds().get(0).getTooltip());
		assertNull(folder.queries().get("d1").getQuery(new Version("9")));
	}

	@Test
	public void aDocumentWithoutDisplaysHasNoDescriptor() throws Exception {
		assertNull(ReportFile.createDescriptor(parse("<other/>")));
	}
}
