package oracle.dbtools.xml.source;

import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLNode;

/**
 * Parser for source XML file.
 */
public class SourceFile implements SourceXmlElements {
    private final SourceElement sourceElement;

    /**
     * Create a descriptor from the xmldocument
     *
     * @param doc complete xml doc
     * @return descriptor object or null if there is no source element.
     */
    public static SourceFile createDescriptor(XMLDocument doc) {
        // Null means the document has no source root; callers must handle it.
        SourceFile desc = null;
        // Only a direct source child of the document is matched.
        XMLNode navNode = (XMLNode) XMLHelper.getChildNode(doc, SOURCE_ELEMENT);
        if (navNode != null) {
            desc = new SourceFile(navNode);
        }
        return desc;
    }


    /**
     * Create from an XML node
     *
     * @param node the source element
     */

    public SourceFile(final XMLNode node) {
        // Parsing happens eagerly; queryTypes is never empty afterwards.
        sourceElement = new SourceElement(node);

    }

    public SourceElement getSourceElement() {
        return sourceElement;
    }

}
