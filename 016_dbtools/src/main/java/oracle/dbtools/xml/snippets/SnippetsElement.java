/*
 * Holds the groups under a snippets element, building a GroupElement for each group child in
 * document order. SnippetFile constructs it from the root snippets node.
 */
package oracle.dbtools.xml.snippets;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.xml.parser.v2.XMLNode;

public class SnippetsElement implements  SnippetsXmlElements {
    private final List<GroupElement> groups = new ArrayList<>();

    public SnippetsElement(final XMLNode node) {
        XMLNode[] groupsElements = XMLHelper.getChildNodes(node, GROUP_ELEMENT);
        // A null array leaves groups empty.
        if (groupsElements != null ) {
            for (XMLNode groupElement : groupsElements) {
                groups.add(new GroupElement(groupElement));
            }
        }
    }


    public List<GroupElement> getGroups() {
        return groups;
    }
}
