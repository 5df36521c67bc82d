/*
 * Base of navigator XML wrappers. The constructor stores the node's plain id attribute, and
 * subclasses use the protected helpers to read plain or namespaced attributes and the first child
 * element of a given name.
 */
package oracle.dbtools.xml.navigator;

import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Node;

/**
 * A navigator element with an id attribute, with lookups of its attributes and single children.
 */
public abstract class FolderOwner {
	private final String id;

	protected FolderOwner(XMLNode node) {
		this.id = XMLHelper.getAttributeNode(node, "id");
	}

	public String getID() {
		return id;
	}

	/** The attribute value in the namespace ("" for none), or null. */
	protected String getAttributeValue(String namespace, String name, XMLNode node) {
		if (node == null || node.getAttributes() == null) {
			return null;
		}
		// A null or empty namespace selects a plain lookup by name, so callers pass "" for
		// unqualified attributes. Any other value is used as the namespace URI.
		Node attr = namespace == null || namespace.isEmpty() ? node.getAttributes().getNamedItem(name)
				: node.getAttributes().getNamedItemNS(namespace, name);
		return attr == null ? null : attr.getNodeValue();
	}

	/** The first child element named name, or null. */
	protected XMLNode getSingleElement(String name, XMLNode node) {
		// The cast requires the tree to be made of XMLNode instances; any other DOM node here
		// throws ClassCastException.
		return (XMLNode) XMLHelper.getChildNode(node, name);
	}
}
