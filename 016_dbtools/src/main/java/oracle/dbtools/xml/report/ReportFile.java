/*
 * Entry point for reading a report XML document. createDescriptor finds the top-level displays
 * child and wraps it in a ReportFile. The constructor builds the whole folder and display tree
 * from that node at once.
 */
package oracle.dbtools.xml.report;

import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLNode;

public class ReportFile implements ReportXmlElements {
	private final DisplaysElement displaysElement;

	public static ReportFile createDescriptor(XMLDocument doc) {
		// Stays null when the document has no displays child, so callers must check the result
		// instead of expecting an exception.
		ReportFile desc = null;
		XMLNode navNode = (XMLNode) XMLHelper.getChildNode(doc, DISPLAYS_ELEMENT);
		if (navNode != null) {
			desc = new ReportFile(navNode);
		}
		return desc;
	}

	public ReportFile(XMLNode node) {
		displaysElement = new DisplaysElement(node);
	}

	public DisplaysElement getDisplaysElement() {
		return displaysElement;
	}
}
