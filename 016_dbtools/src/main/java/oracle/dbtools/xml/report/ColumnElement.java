/*
 * Holds one report column, taking its format from the colFormat attribute and its name from the
 * colName child's text. QueryElement creates one per column child.
 */
package oracle.dbtools.xml.report;

import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.xml.parser.v2.XMLNode;

public class ColumnElement implements ReportXmlElements {
	private final String colFormat;
	private final String colName;

	public ColumnElement(XMLNode node) {
		colFormat = XMLHelper.getAttributeNode(node, COLFORMAT_ATTRIBUTE);
		colName = XMLHelper.getNodeValue(node, COLNAME_ELEMENT);
	}

	public String getColFormat() {
		return colFormat;
	}

	public String getColName() {
		return colName;
	}
}
