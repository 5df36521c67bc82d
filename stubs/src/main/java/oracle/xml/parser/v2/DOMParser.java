// Stand-in for the vendor XML parser's DOMParser: parses with the JDK's DOM builder and hands the
// result out as an XMLDocument whose nodes are all XMLNode instances.
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class DOMParser {
	private boolean preserveWhitespace = true;
	private XMLDocument document;

	public void setPreserveWhitespace(boolean preserve) {
		this.preserveWhitespace = preserve;
	}

	public void parse(InputStream in) throws IOException, SAXException {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Document doc = f.newDocumentBuilder().parse(in);
			if (!preserveWhitespace) {
				dropWhitespace(doc);
			}
			document = (XMLDocument) XMLNode.wrap(doc);
		} catch (ParserConfigurationException e) {
			throw new IOException(e);
		}
	}


	public XMLDocument getDocument() {
		return document;
	}

	/** Removes text nodes that hold only whitespace. */
	private static void dropWhitespace(Node n) {
		Node c = n.getFirstChild();
		while (c != null) {
			Node next = c.getNextSibling();
			if (c.getNodeType() == Node.TEXT_NODE && c.getNodeValue().trim().isEmpty()) {
				n.removeChild(c);
			} else {
				dropWhitespace(c);
			}
			c = next;
		}
	}
}
