/*
 * Collects the queryType children of a source element as QueryType objects, in document order.
 * SourceFile builds it from the root source node.
 */
package oracle.dbtools.xml.source;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.xml.parser.v2.XMLNode;

public class SourceElement implements SourceXmlElements {
    private final List<QueryType> queryTypes = new ArrayList<>();

    public SourceElement(final XMLNode node) {
        XMLNode[] queryTypeElements = XMLHelper.getChildNodes(node, QUERY_TYPE_ELEMENT);
        if (queryTypeElements != null) {
            for (XMLNode queryTypeElement : queryTypeElements) {
                queryTypes.add(new QueryType(queryTypeElement));
            }
        } else {
            queryTypes.add(new QueryType());
        }
    }


    public List<QueryType> getQueryTypes() {
        return queryTypes;
    }
}
