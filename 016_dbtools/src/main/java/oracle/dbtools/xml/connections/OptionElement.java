/*
 * Reads one option element. The value comes from the VALUE_ATTRIBUTE attribute and the label from
 * the text of the LABEL_ELEMENT child. When that child is missing, the label falls back to the
 * value.
 */
package oracle.dbtools.xml.connections;

import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.xml.parser.v2.XMLNode;

/**
 * One choice of a connection attribute: its value attribute and label text.
 */
public class OptionElement implements ConnectionXmlElements {
	private final String value;
	private final String label;

	public OptionElement(XMLNode node) {
		this.value = XMLHelper.getAttributeNode(node, VALUE_ATTRIBUTE);
		String text = XMLHelper.getNodeValue(node, LABEL_ELEMENT);
		this.label = text != null ? text : value;
	}

	public String getValue() {
		return value;
	}

	public String getLabel() {
		return label;
	}
}
