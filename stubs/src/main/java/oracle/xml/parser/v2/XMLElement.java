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
	@Override public String getAttribute(String a0) { return it().getAttribute(a0); }
	@Override public void setAttribute(String a0, String a1) { it().setAttribute(a0, a1); }
	@Override public void removeAttribute(String a0) { it().removeAttribute(a0); }
	@Override public Attr getAttributeNode(String a0) { return (Attr) wrapAny(it().getAttributeNode(a0)); }
	@Override public Attr setAttributeNode(Attr a0) { return (Attr) wrapAny(it().setAttributeNode((Attr) unwrap(a0))); }
	@Override public Attr removeAttributeNode(Attr a0) { return (Attr) wrapAny(it().removeAttributeNode((Attr) unwrap(a0))); }
	@Override public NodeList getElementsByTagName(String a0) { return wrapList(it().getElementsByTagName(a0)); }
	@Override public String getAttributeNS(String a0, String a1) { return it().getAttributeNS(a0, a1); }
	@Override public void setAttributeNS(String a0, String a1, String a2) { it().setAttributeNS(a0, a1, a2); }
	@Override public void removeAttributeNS(String a0, String a1) { it().removeAttributeNS(a0, a1); }
	@Override public Attr getAttributeNodeNS(String a0, String a1) { return (Attr) wrapAny(it().getAttributeNodeNS(a0, a1)); }
	@Override public Attr setAttributeNodeNS(Attr a0) { return (Attr) wrapAny(it().setAttributeNodeNS((Attr) unwrap(a0))); }
	@Override public NodeList getElementsByTagNameNS(String a0, String a1) { return wrapList(it().getElementsByTagNameNS(a0, a1)); }
	@Override public boolean hasAttribute(String a0) { return it().hasAttribute(a0); }
	@Override public boolean hasAttributeNS(String a0, String a1) { return it().hasAttributeNS(a0, a1); }
	@Override public TypeInfo getSchemaTypeInfo() { return it().getSchemaTypeInfo(); }
	@Override public void setIdAttribute(String a0, boolean a1) { it().setIdAttribute(a0, a1); }
	@Override public void setIdAttributeNS(String a0, String a1, boolean a2) { it().setIdAttributeNS(a0, a1, a2); }
	@Override public void setIdAttributeNode(Attr a0, boolean a1) { it().setIdAttributeNode((Attr) unwrap(a0), a1); }
}
