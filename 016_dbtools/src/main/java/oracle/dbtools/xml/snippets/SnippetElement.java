/*
 * Captures one snippet's name and description attributes and the value of its code child, all read
 * once at construction. GroupElement creates one per snippet child.
 */
package oracle.dbtools.xml.snippets;

import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.xml.parser.v2.XMLNode;

public class SnippetElement implements  SnippetsXmlElements{
    private final String name;
    private final String description;
    private final String code;

    public SnippetElement(final XMLNode node) {
        name =  XMLHelper.getAttributeNode(node, NAME_ATTRIBUTE);
        description = XMLHelper.getAttributeNode(node, DESCRIPTION_ATTRIBUTE);
        // The code comes from a child element, not an attribute.
        code = XMLHelper.getNodeValue(node, CODE_ELEMENT);
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getCode() {
        return code;
    }
}
