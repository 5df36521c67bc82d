/*
 * Builds a list of Query variants from XML in document order, then picks one for a given database
 * version. Callers either read the list from a node or replace it with a single query through
 * initQueries. Selection scans every variant each time, and the result is null when none
 * qualifies.
 */
package oracle.dbtools.raptor.query;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.ConnectionIdentifier;
import oracle.dbtools.db.VersionTracker;
import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Node;

/**
 * The version variants of one query. Read from the "query" children of a node, each with a
 * "minversion" attribute, a "sql" text and optional "binds/bind" entries (id attribute, "tooltip"
 * and "value" texts). The variant picked for a version is the one with the highest minversion not
 * above it.
 */
public class ObjectQueries {
	private final List<Query> queries = new ArrayList<Query>();

	public ObjectQueries(XMLNode node) {
		if (node == null) {
			// A null node leaves the list empty, so getQuery returns null.
			return;
		}
		for (Node q = node.getFirstChild(); q != null; q = q.getNextSibling()) {
			if (q.getNodeType() != Node.ELEMENT_NODE || !q.getNodeName().equalsIgnoreCase("query")) {
				continue;
			}
			Query query = new Query();
			query.setSql(XMLHelper.getNodeValue(q, "sql"));
			String min = XMLHelper.getAttributeNode(q, "minversion");
			// A missing or empty minversion becomes "0", so such a variant matches any version.
			query.setMinversion(new Version(min == null || min.isEmpty() ? "0" : min));
			XMLNode[] binds = XMLHelper.getChildNodes(XMLHelper.getChildNode(q, "binds"), "bind");
			if (binds != null) {
				for (XMLNode b : binds) {
					query.addBind(new Bind(XMLHelper.getAttributeNode(b, "id"), XMLHelper.getNodeValue(b, "tooltip"),
							XMLHelper.getNodeValue(b, "value")));
				}
			}
			queries.add(query);
		}
	}

	/**
	 * Replaces every variant with the one given.
	 */
	public void initQueries(Query query) {
		queries.clear();
		queries.add(query);
	}

	public Query getQuery(Version version) {
		Query best = null;
		for (Query q : queries) {
			Version min = q.getMinversion() == null ? new Version("0") : q.getMinversion();
			// The strict > keeps the first of equal minversions. With variants of minversion 0, 11
			// and 12, a version comparing between 11 and 12 gets the 11 variant.
			if (min.compareTo(version) <= 0 && (best == null || min.compareTo(best.getMinversion()) > 0)) {
				best = q;
			}
		}
		return best;
	}

	/** The variant for the database behind the connection. */
	public Query getQuery(ConnectionIdentifier id) {
		return getQuery(VersionTracker.getDbVersion(id));
	}
}
