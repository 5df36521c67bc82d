// Stand-in for the vendor XML parser's DOM node class (oracle.xml.parser.v2.XMLNode): a DOM node
// over the JDK's DOM. Every node handed out by a parsed XMLDocument is an XMLNode, so callers can
// cast the org.w3c.dom.Node values they get back.
package oracle.xml.parser.v2;

import org.w3c.dom.*;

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
	@Override public void setNodeValue(String a0) { node.setNodeValue(a0); }
	@Override public short getNodeType() { return node.getNodeType(); }
	@Override public Node getParentNode() { return (Node) wrapAny(node.getParentNode()); }
	@Override public NodeList getChildNodes() { return wrapList(node.getChildNodes()); }
	@Override public Node getFirstChild() { return (Node) wrapAny(node.getFirstChild()); }
	@Override public Node getLastChild() { return (Node) wrapAny(node.getLastChild()); }
	@Override public Node getPreviousSibling() { return (Node) wrapAny(node.getPreviousSibling()); }
	@Override public Node getNextSibling() { return (Node) wrapAny(node.getNextSibling()); }
	@Override public NamedNodeMap getAttributes() { return wrapMap(node.getAttributes()); }
	@Override public Document getOwnerDocument() { return (Document) wrapAny(node.getOwnerDocument()); }
	@Override public Node insertBefore(Node a0, Node a1) { return (Node) wrapAny(node.insertBefore(unwrap(a0), unwrap(a1))); }
	@Override public Node replaceChild(Node a0, Node a1) { return (Node) wrapAny(node.replaceChild(unwrap(a0), unwrap(a1))); }
	@Override public Node removeChild(Node a0) { return (Node) wrapAny(node.removeChild(unwrap(a0))); }
	@Override public Node appendChild(Node a0) { return (Node) wrapAny(node.appendChild(unwrap(a0))); }
	@Override public boolean hasChildNodes() { return node.hasChildNodes(); }
	@Override public Node cloneNode(boolean a0) { return (Node) wrapAny(node.cloneNode(a0)); }
	@Override public void normalize() { node.normalize(); }
	@Override public boolean isSupported(String a0, String a1) { return node.isSupported(a0, a1); }
	@Override public String getNamespaceURI() { return node.getNamespaceURI(); }
	@Override public String getPrefix() { return node.getPrefix(); }
	@Override public void setPrefix(String a0) { node.setPrefix(a0); }
	@Override public String getLocalName() { return node.getLocalName(); }
	@Override public boolean hasAttributes() { return node.hasAttributes(); }
	@Override public String getBaseURI() { return node.getBaseURI(); }
	@Override public short compareDocumentPosition(Node a0) { return node.compareDocumentPosition(unwrap(a0)); }
	@Override public String getTextContent() { return node.getTextContent(); }
	@Override public void setTextContent(String a0) { node.setTextContent(a0); }
	@Override public String lookupPrefix(String a0) { return node.lookupPrefix(a0); }
	@Override public boolean isDefaultNamespace(String a0) { return node.isDefaultNamespace(a0); }
	@Override public String lookupNamespaceURI(String a0) { return node.lookupNamespaceURI(a0); }
	@Override public Object getFeature(String a0, String a1) { return node.getFeature(a0, a1); }
	@Override public Object setUserData(String a0, Object a1, UserDataHandler a2) { return node.setUserData(a0, a1, a2); }
	@Override public Object getUserData(String a0) { return node.getUserData(a0); }
	@Override public boolean isSameNode(Node a0) { return node.isSameNode(unwrap(a0)); }
	@Override public boolean isEqualNode(Node a0) { return node.isEqualNode(unwrap(a0)); }
}
