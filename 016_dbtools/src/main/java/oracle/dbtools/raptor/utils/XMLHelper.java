/*
 * Static lookups over the direct children of a DOM node. Only element children are examined, names
 * are compared exactly with getNodeName, and a null starting node gives null instead of an
 * exception. getNodeValue builds on getChildNode, and getChildNodes passes each match through
 * XMLNode.wrap.
 */
package oracle.dbtools.raptor.utils;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Node;

/**
 * Small lookups over a DOM tree: child elements by name, attribute values and child text.
 */
public class XMLHelper {

	private XMLHelper() {
	}

	/** First child element named name, or null (also for a null parent). */
	public static Node getChildNode(Node parent, String name) {
		if (parent == null) {
			return null;
		}
		for (Node c = parent.getFirstChild(); c != null; c = c.getNextSibling()) {
			// Only direct children are scanned, never deeper descendants. Text, comment and other
			// non-element nodes are skipped.
			if (c.getNodeType() == Node.ELEMENT_NODE && name.equals(c.getNodeName())) {
				return c;
			}
		}
		return null;
	}

	/** All child elements named name, in document order; null for a null parent. */
	public static XMLNode[] getChildNodes(Node parent, String name) {
		if (parent == null) {
			return null;
		}
		List<XMLNode> found = new ArrayList<XMLNode>();
		for (Node c = parent.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c.getNodeType() == Node.ELEMENT_NODE && name.equals(c.getNodeName())) {
				found.add(XMLNode.wrap(c));
			}
		}
		// Gives an empty array, not null, when a non-null parent has no matching child.
		return found.toArray(new XMLNode[0]);
	}

	/** Value of attribute name, or null when the node lacks it. */
	public static String getAttributeNode(Node node, String name) {
		// DOM returns null attributes for nodes that are not elements, so such nodes also give
		// null here.
		if (node == null || node.getAttributes() == null) {
			return null;
		}
		Node attr = node.getAttributes().getNamedItem(name);
		return attr == null ? null : attr.getNodeValue();
	}

	/** Text (CDATA included) of the first child element named name, or null when absent. */
	public static String getNodeValue(Node parent, String name) {
		Node child = getChildNode(parent, name);
		// getTextContent joins the text of all descendants, so text inside nested elements is
		// included.
		return child == null ? null : child.getTextContent();
	}
}
