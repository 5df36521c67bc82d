/*
 * Reads one group element into its category and language attributes plus one SnippetElement per
 * snippet child, in document order. SnippetsElement builds these while walking a snippets element.
 */
package oracle.dbtools.xml.snippets;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.xml.parser.v2.XMLNode;

public class GroupElement implements SnippetsXmlElements {
    private final String category;
    private final String language;
    private final List<SnippetElement> snippets = new ArrayList<>();

    public GroupElement(final XMLNode node) {
        category = XMLHelper.getAttributeNode(node, CATEGORY_ATTRIBUTE);
        language = XMLHelper.getAttributeNode(node, LANGUAGE_ATTRIBUTE);

        XMLNode[] snippetsElements = XMLHelper.getChildNodes(node, SNIPPET_ELEMENT);
        // A null child array leaves the list empty instead of failing.
        if (snippetsElements != null) {
            for (XMLNode snippetElement : snippetsElements) {
                snippets.add(new SnippetElement(snippetElement));
            }
        }
    }

    public String getCategory() {
        return category;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Returns the backing list itself, so changes made through it change this group.
     */
    public List<SnippetElement> getSnippets() {
        return snippets;
    }
}
