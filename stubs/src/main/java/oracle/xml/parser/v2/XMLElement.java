// Stand-in for the vendor XML parser's DOM class XMLElement: a Element over the JDK's DOM (see XMLNode).
package oracle.xml.parser.v2;

import org.w3c.dom.*;

public class XMLElement extends XMLNode implements Element {
	XMLElement(Element node) {
		super(node);
	}

	private Element it() {
		return (Element) node;
	}

	@Override public String getTagName() { return it().getTagName(); }
	@Override public String getAttribute(String name) { return it().getAttribute(name); }
	@Override public void setAttribute(String name, String value) { it().setAttribute(name, value); }
	@Override public void removeAttribute(String name) { it().removeAttribute(name); }
	@Override public Attr getAttributeNode(String name) { return (Attr) wrapAny(it().getAttributeNode(name)); }
	@Override public Attr setAttributeNode(Attr newAttr) { return (Attr) wrapAny(it().setAttributeNode((Attr) unwrap(newAttr))); }
	@Override public Attr removeAttributeNode(Attr oldAttr) { return (Attr) wrapAny(it().removeAttributeNode((Attr) unwrap(oldAttr))); }
	@Override public NodeList getElementsByTagName(String name) { return wrapList(it().getElementsByTagName(name)); }
	@Override public String getAttributeNS(String namespaceURI, String localName) { return it().getAttributeNS(namespaceURI, localName); }
	@Override public void setAttributeNS(String namespaceURI, String qualifiedName, String value) { it().setAttributeNS(namespaceURI, qualifiedName, value); }
	@Override public void removeAttributeNS(String namespaceURI, String localName) { it().removeAttributeNS(namespaceURI, localName); }
	@Override public Attr getAttributeNodeNS(String namespaceURI, String localName) { return (Attr) wrapAny(it().getAttributeNodeNS(namespaceURI, localName)); }
	@Override public Attr setAttributeNodeNS(Attr newAttr) { return (Attr) wrapAny(it().setAttributeNodeNS((Attr) unwrap(newAttr))); }
	@Override public NodeList getElementsByTagNameNS(String namespaceURI, String localName) { return wrapList(it().getElementsByTagNameNS(namespaceURI, localName)); }
	@Override public boolean hasAttribute(String name) { return it().hasAttribute(name); }
	@Override public boolean hasAttributeNS(String namespaceURI, String localName) { return it().hasAttributeNS(namespaceURI, localName); }
	@Override public TypeInfo getSchemaTypeInfo() { return it().getSchemaTypeInfo(); }
	@Override public void setIdAttribute(String name, boolean isId) { it().setIdAttribute(name, isId); }
	@Override public void setIdAttributeNS(String namespaceURI, String localName, boolean isId) { it().setIdAttributeNS(namespaceURI, localName, isId); }
	@Override public void setIdAttributeNode(Attr idAttr, boolean isId) { it().setIdAttributeNode((Attr) unwrap(idAttr), isId); }
}
