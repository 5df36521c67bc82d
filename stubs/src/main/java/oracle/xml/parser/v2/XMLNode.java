// Stand-in for the vendor XML parser's DOM node class (oracle.xml.parser.v2.XMLNode): a DOM node
// over the JDK's DOM. Every node handed out by a parsed XMLDocument is an XMLNode, so callers can
// cast the org.w3c.dom.Node values they get back.
package oracle.xml.parser.v2;

import org.w3c.dom.*;

/**
 * Only the org.w3c.dom.Node methods exist here; the vendor class's own extras, such as selectNodes
 * and print, are not in this stub.
 */
public class XMLNode implements Node {
	private static final String KEY = XMLNode.class.getName();
	protected final Node node;

	protected XMLNode(Node node) {
		this.node = node;
	}

	/** Returns the one wrapper for a JDK node (kept on the node, so identity holds). */
	public static XMLNode wrap(Node n) {
		if (n == null) {
			return null;
		}
		if (n instanceof XMLNode) {
			return (XMLNode) n;
		}
		Object w = n.getUserData(KEY);
		if (w instanceof XMLNode) {
			return (XMLNode) w;
		}
		XMLNode x;
		switch (n.getNodeType()) {
		case ELEMENT_NODE: x = new XMLElement((Element) n); break;
		case CDATA_SECTION_NODE: x = new XMLCDATA((CDATASection) n); break;
		case TEXT_NODE: x = new XMLText((Text) n); break;
		case COMMENT_NODE: x = new XMLComment((Comment) n); break;
		case ATTRIBUTE_NODE: x = new XMLAttr((Attr) n); break;
		case DOCUMENT_NODE: x = new XMLDocument((Document) n); break;
		// Node types without a case, such as processing instructions and document types, get a
		// plain XMLNode that implements only Node, so casting it to ProcessingInstruction or
		// DocumentType fails; the vendor parser gives each such type its own XMLNode subclass.
		default: x = new XMLNode(n);
		}
		n.setUserData(KEY, x, null);
		return x;
	}

	static Node unwrap(Node n) {
		return n instanceof XMLNode ? ((XMLNode) n).node : n;
	}

	static Object wrapAny(Object o) {
		return o instanceof Node ? wrap((Node) o) : o;
	}

	static NodeList wrapList(NodeList l) {
		return l == null ? null : new NodeList() {
			@Override public Node item(int i) { return wrap(l.item(i)); }
			@Override public int getLength() { return l.getLength(); }
		};
	}

	static NamedNodeMap wrapMap(NamedNodeMap m) {
		return m == null ? null : new NamedNodeMap() {
			@Override public Node getNamedItem(String n) { return wrap(m.getNamedItem(n)); }
			@Override public Node setNamedItem(Node n) { return wrap(m.setNamedItem(unwrap(n))); }
			@Override public Node removeNamedItem(String n) { return wrap(m.removeNamedItem(n)); }
			@Override public Node item(int i) { return wrap(m.item(i)); }
			@Override public int getLength() { return m.getLength(); }
			@Override public Node getNamedItemNS(String ns, String n) { return wrap(m.getNamedItemNS(ns, n)); }
			@Override public Node setNamedItemNS(Node n) { return wrap(m.setNamedItemNS(unwrap(n))); }
			@Override public Node removeNamedItemNS(String ns, String n) { return wrap(m.removeNamedItemNS(ns, n)); }
		};
	}

	@Override public boolean equals(Object o) { return o instanceof XMLNode && ((XMLNode) o).node == node; }
	@Override public int hashCode() { return node.hashCode(); }
	@Override public String toString() { return node.toString(); }

	@Override public String getNodeName() { return node.getNodeName(); }
	@Override public String getNodeValue() { return node.getNodeValue(); }
	@Override public void setNodeValue(String nodeValue) { node.setNodeValue(nodeValue); }
	@Override public short getNodeType() { return node.getNodeType(); }
	@Override public Node getParentNode() { return (Node) wrapAny(node.getParentNode()); }
	@Override public NodeList getChildNodes() { return wrapList(node.getChildNodes()); }
	@Override public Node getFirstChild() { return (Node) wrapAny(node.getFirstChild()); }
	@Override public Node getLastChild() { return (Node) wrapAny(node.getLastChild()); }
	@Override public Node getPreviousSibling() { return (Node) wrapAny(node.getPreviousSibling()); }
	@Override public Node getNextSibling() { return (Node) wrapAny(node.getNextSibling()); }
	@Override public NamedNodeMap getAttributes() { return wrapMap(node.getAttributes()); }
	@Override public Document getOwnerDocument() { return (Document) wrapAny(node.getOwnerDocument()); }
	@Override public Node insertBefore(Node newChild, Node refChild) { return (Node) wrapAny(node.insertBefore(unwrap(newChild), unwrap(refChild))); }
	@Override public Node replaceChild(Node newChild, Node oldChild) { return (Node) wrapAny(node.replaceChild(unwrap(newChild), unwrap(oldChild))); }
	@Override public Node removeChild(Node oldChild) { return (Node) wrapAny(node.removeChild(unwrap(oldChild))); }
	@Override public Node appendChild(Node newChild) { return (Node) wrapAny(node.appendChild(unwrap(newChild))); }
	@Override public boolean hasChildNodes() { return node.hasChildNodes(); }
	@Override public Node cloneNode(boolean deep) { return (Node) wrapAny(node.cloneNode(deep)); }
	@Override public void normalize() { node.normalize(); }
	@Override public boolean isSupported(String feature, String version) { return node.isSupported(feature, version); }
	@Override public String getNamespaceURI() { return node.getNamespaceURI(); }
	@Override public String getPrefix() { return node.getPrefix(); }
	@Override public void setPrefix(String prefix) { node.setPrefix(prefix); }
	@Override public String getLocalName() { return node.getLocalName(); }
	@Override public boolean hasAttributes() { return node.hasAttributes(); }
	@Override public String getBaseURI() { return node.getBaseURI(); }
	@Override public short compareDocumentPosition(Node other) { return node.compareDocumentPosition(unwrap(other)); }
	@Override public String getTextContent() { return node.getTextContent(); }
	@Override public void setTextContent(String textContent) { node.setTextContent(textContent); }
	@Override public String lookupPrefix(String namespaceURI) { return node.lookupPrefix(namespaceURI); }
	@Override public boolean isDefaultNamespace(String namespaceURI) { return node.isDefaultNamespace(namespaceURI); }
	@Override public String lookupNamespaceURI(String prefix) { return node.lookupNamespaceURI(prefix); }
	@Override public Object getFeature(String feature, String version) { return node.getFeature(feature, version); }
	@Override public Object setUserData(String key, Object data, UserDataHandler handler) { return node.setUserData(key, data, handler); }
	@Override public Object getUserData(String key) { return node.getUserData(key); }
	@Override public boolean isSameNode(Node other) { return node.isSameNode(unwrap(other)); }
	@Override public boolean isEqualNode(Node arg) { return node.isEqualNode(unwrap(arg)); }
}
