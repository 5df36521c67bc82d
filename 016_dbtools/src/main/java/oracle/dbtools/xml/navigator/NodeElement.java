/*
 * Captures the text of a node's label child and its icon attribute once, at construction; either
 * is null when absent. Only classes in this package can build one.
 */
package oracle.dbtools.xml.navigator;

import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.xml.parser.v2.XMLNode;

/**
 * How a navigator object type shows its nodes: the label and icon it names.
 */
public class NodeElement {
	private final String label;
	private final String icon;

	NodeElement(XMLNode node) {
		this.label = XMLHelper.getNodeValue(node, "label");
		this.icon = XMLHelper.getAttributeNode(node, "icon");
	}

	public String getLabel() {
		return label;
	}

	public String getIcon() {
		return icon;
	}
}
