// Stand-in for the vendor XML parser's DOM class XMLDocument: a Document over the JDK's DOM (see XMLNode).
package oracle.xml.parser.v2;

import org.w3c.dom.*;

public class XMLDocument extends XMLNode implements Document {
	XMLDocument(Document node) {
		super(node);
	}

	private Document it() {
		return (Document) node;
	}

	@Override public DocumentType getDoctype() { return it().getDoctype(); }
	@Override public DOMImplementation getImplementation() { return it().getImplementation(); }
	@Override public Element getDocumentElement() { return (Element) wrapAny(it().getDocumentElement()); }
	@Override public Element createElement(String a0) { return (Element) wrapAny(it().createElement(a0)); }
	@Override public DocumentFragment createDocumentFragment() { return it().createDocumentFragment(); }
	@Override public Text createTextNode(String a0) { return (Text) wrapAny(it().createTextNode(a0)); }
	@Override public Comment createComment(String a0) { return (Comment) wrapAny(it().createComment(a0)); }
	@Override public CDATASection createCDATASection(String a0) { return (CDATASection) wrapAny(it().createCDATASection(a0)); }
	@Override public ProcessingInstruction createProcessingInstruction(String a0, String a1) { return it().createProcessingInstruction(a0, a1); }
	@Override public Attr createAttribute(String a0) { return (Attr) wrapAny(it().createAttribute(a0)); }
	@Override public EntityReference createEntityReference(String a0) { return it().createEntityReference(a0); }
	@Override public NodeList getElementsByTagName(String a0) { return wrapList(it().getElementsByTagName(a0)); }
	@Override public Node importNode(Node a0, boolean a1) { return (Node) wrapAny(it().importNode(unwrap(a0), a1)); }
	@Override public Element createElementNS(String a0, String a1) { return (Element) wrapAny(it().createElementNS(a0, a1)); }
	@Override public Attr createAttributeNS(String a0, String a1) { return (Attr) wrapAny(it().createAttributeNS(a0, a1)); }
	@Override public NodeList getElementsByTagNameNS(String a0, String a1) { return wrapList(it().getElementsByTagNameNS(a0, a1)); }
	@Override public Element getElementById(String a0) { return (Element) wrapAny(it().getElementById(a0)); }
	@Override public String getInputEncoding() { return it().getInputEncoding(); }
	@Override public String getXmlEncoding() { return it().getXmlEncoding(); }
	@Override public boolean getXmlStandalone() { return it().getXmlStandalone(); }
	@Override public void setXmlStandalone(boolean a0) { it().setXmlStandalone(a0); }
	@Override public String getXmlVersion() { return it().getXmlVersion(); }
	@Override public void setXmlVersion(String a0) { it().setXmlVersion(a0); }
	@Override public boolean getStrictErrorChecking() { return it().getStrictErrorChecking(); }
	@Override public void setStrictErrorChecking(boolean a0) { it().setStrictErrorChecking(a0); }
	@Override public String getDocumentURI() { return it().getDocumentURI(); }
	@Override public void setDocumentURI(String a0) { it().setDocumentURI(a0); }
	@Override public Node adoptNode(Node a0) { return (Node) wrapAny(it().adoptNode(unwrap(a0))); }
	@Override public DOMConfiguration getDomConfig() { return it().getDomConfig(); }
	@Override public void normalizeDocument() { it().normalizeDocument(); }
	@Override public Node renameNode(Node a0, String a1, String a2) { return (Node) wrapAny(it().renameNode(unwrap(a0), a1, a2)); }
}
