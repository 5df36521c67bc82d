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

	/**
	 * The doctype comes back as the JDK's own DocumentType, not wrapped, so a cast to XMLNode
	 * fails here; in the vendor parser the doctype is itself an XMLNode (its DTD class).
	 */
	@Override public DocumentType getDoctype() { return it().getDoctype(); }
	@Override public DOMImplementation getImplementation() { return it().getImplementation(); }
	@Override public Element getDocumentElement() { return (Element) wrapAny(it().getDocumentElement()); }
	@Override public Element createElement(String tagName) { return (Element) wrapAny(it().createElement(tagName)); }
	/**
	 * Fragments come back as bare JDK nodes, not XMLNode instances, unlike the vendor parser,
	 * whose every node is an XMLNode.
	 */
	@Override public DocumentFragment createDocumentFragment() { return it().createDocumentFragment(); }
	@Override public Text createTextNode(String data) { return (Text) wrapAny(it().createTextNode(data)); }
	@Override public Comment createComment(String data) { return (Comment) wrapAny(it().createComment(data)); }
	@Override public CDATASection createCDATASection(String data) { return (CDATASection) wrapAny(it().createCDATASection(data)); }
	/**
	 * Processing instructions and entity references are also returned bare here, so casting them
	 * to XMLNode fails, unlike in the vendor parser.
	 */
	@Override public ProcessingInstruction createProcessingInstruction(String target, String data) { return it().createProcessingInstruction(target, data); }
	@Override public Attr createAttribute(String name) { return (Attr) wrapAny(it().createAttribute(name)); }
	@Override public EntityReference createEntityReference(String name) { return it().createEntityReference(name); }
	@Override public NodeList getElementsByTagName(String tagname) { return wrapList(it().getElementsByTagName(tagname)); }
	@Override public Node importNode(Node importedNode, boolean deep) { return (Node) wrapAny(it().importNode(unwrap(importedNode), deep)); }
	@Override public Element createElementNS(String namespaceURI, String qualifiedName) { return (Element) wrapAny(it().createElementNS(namespaceURI, qualifiedName)); }
	@Override public Attr createAttributeNS(String namespaceURI, String qualifiedName) { return (Attr) wrapAny(it().createAttributeNS(namespaceURI, qualifiedName)); }
	@Override public NodeList getElementsByTagNameNS(String namespaceURI, String localName) { return wrapList(it().getElementsByTagNameNS(namespaceURI, localName)); }
	@Override public Element getElementById(String elementId) { return (Element) wrapAny(it().getElementById(elementId)); }
	@Override public String getInputEncoding() { return it().getInputEncoding(); }
	@Override public String getXmlEncoding() { return it().getXmlEncoding(); }
	@Override public boolean getXmlStandalone() { return it().getXmlStandalone(); }
	@Override public void setXmlStandalone(boolean xmlStandalone) { it().setXmlStandalone(xmlStandalone); }
	@Override public String getXmlVersion() { return it().getXmlVersion(); }
	@Override public void setXmlVersion(String xmlVersion) { it().setXmlVersion(xmlVersion); }
	@Override public boolean getStrictErrorChecking() { return it().getStrictErrorChecking(); }
	@Override public void setStrictErrorChecking(boolean strictErrorChecking) { it().setStrictErrorChecking(strictErrorChecking); }
	@Override public String getDocumentURI() { return it().getDocumentURI(); }
	@Override public void setDocumentURI(String documentURI) { it().setDocumentURI(documentURI); }
	@Override public Node adoptNode(Node source) { return (Node) wrapAny(it().adoptNode(unwrap(source))); }
	@Override public DOMConfiguration getDomConfig() { return it().getDomConfig(); }
	@Override public void normalizeDocument() { it().normalizeDocument(); }
	@Override public Node renameNode(Node n, String namespaceURI, String qualifiedName) { return (Node) wrapAny(it().renameNode(unwrap(n), namespaceURI, qualifiedName)); }
}
