/*
 * Holds an object type's id attribute and an ObjectQueries built from its queries child element.
 * The no-argument form has a null id.
 */
package oracle.dbtools.xml.source;

import oracle.dbtools.raptor.query.ObjectQueries;
import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.xml.parser.v2.XMLNode;

/**
 * The source query of one object type: its id attribute and the version variants of its queries
 * element. The default one has no id and no queries.
 */
public class QueryType implements SourceXmlElements {
	private final String id;
	private final ObjectQueries queries;

	public QueryType() {
		this.id = null;
		this.queries = new ObjectQueries(null);
	}

	public QueryType(XMLNode node) {
		this.id = XMLHelper.getAttributeNode(node, ID_ATTRIBUTE);
		// getChildNode gives null for a missing queries element, so ObjectQueries then receives
		// the same null as in the default constructor.
		this.queries = new ObjectQueries((XMLNode) XMLHelper.getChildNode(node, QUERIES_ELEMENT));
	}

	public String getId() {
		return id;
	}

	public ObjectQueries getQueries() {
		return queries;
	}
}
