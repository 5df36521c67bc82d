/*
 * Models one report query: the requiredAccessObjects and minversion attributes and the sql child
 * text, plus lists of binds and columns. Binds come only from bind children of the binds wrapper,
 * and columns only from column children of the columns wrapper. Bind or column elements placed
 * directly under the query node are not read.
 */
package oracle.dbtools.xml.report;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Node;

public class QueryElement implements ReportXmlElements {
	private final String requiredAccessObjects;
	private final String minVersion;
	private final String sql;
	private final List<BindElement> binds = new ArrayList<BindElement>();
	private final List<ColumnElement> columns = new ArrayList<ColumnElement>();

	public QueryElement(XMLNode node) {
		requiredAccessObjects = XMLHelper.getAttributeNode(node, REQUIREDACCESSOBJECTS_ATTRIBUTE);
		sql = XMLHelper.getNodeValue(node, SQL_ELEMENT);
		minVersion = XMLHelper.getAttributeNode(node, MINVERSION_ATTRIBUTE);
		// The wrapper node goes to getChildNodes without a null check. Only a null array from that
		// call is skipped below, which leaves the list empty.
		Node bindsElement = XMLHelper.getChildNode(node, BINDS_ELEMENT);
		XMLNode[] bindElements = XMLHelper.getChildNodes(bindsElement, BIND_ELEMENT);
		if (bindElements != null) {
			for (XMLNode bindElement : bindElements) {
				binds.add(new BindElement(bindElement));
			}
		}
		// Columns follow the same wrapper pattern as binds, using the columns and column names.
		Node columnsElement = XMLHelper.getChildNode(node, COLUMNS_ELEMENT);
		XMLNode[] columnElements = XMLHelper.getChildNodes(columnsElement, COLUMN_ELEMENT);
		if (columnElements != null) {
			for (XMLNode columnElement : columnElements) {
				columns.add(new ColumnElement(columnElement));
			}
		}
	}

	public String getRequiredAccessObjects() {
		return requiredAccessObjects;
	}

	public String getMinVersion() {
		return minVersion;
	}

	public String getSql() {
		return sql;
	}

	public List<BindElement> getBinds() {
		return binds;
	}

	public List<ColumnElement> getColumns() {
		return columns;
	}
}
