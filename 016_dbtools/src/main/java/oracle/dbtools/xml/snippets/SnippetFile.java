package oracle.dbtools.xml.snippets;

import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLNode;

/**
 * Parser for snippets XML file.
 */
public class SnippetFile implements SnippetsXmlElements {
    private final SnippetsElement snippetElement;

    /**
     * Create a descriptor from the xmldocument
     *
     * @param doc complete xml doc
     * @return descriptor object or null if there is no snippets element.
     */
    public static SnippetFile createDescriptor(XMLDocument doc) {
        // Stays null when the document has no snippets root, so callers must check for null.
        SnippetFile desc = null;
        // Only a snippets element directly under the document is looked for; nested ones are not
        // found.
        XMLNode navNode = (XMLNode) XMLHelper.getChildNode(doc, SNIPPETS_ELEMENT);
        if (navNode != null) {
            desc = new SnippetFile(navNode);
        }
        return desc;
    }


    /**
     * Create from an XML node
     *
     * @param node the snippets element
     */

    public SnippetFile(final XMLNode node) {
        // All groups and snippets are parsed eagerly here, once, when the file is built.
        snippetElement = new SnippetsElement(node);

    }

    public SnippetsElement getSnippetElement() {
        return snippetElement;
    }

}
