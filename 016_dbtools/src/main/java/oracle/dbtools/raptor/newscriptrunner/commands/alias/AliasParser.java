/*
 * Converts between alias definition XML and Alias objects. processXML parses the input with the
 * Oracle DOM parser and builds one Alias per alias element, handing each queries element to
 * ObjectQueries. putXML builds a fresh JAXP document and writes it back indented. On write, only
 * the query picked for version Alias.MINVERSION is kept, so an alias with several queries is saved
 * with at most one.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.alias;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.raptor.query.Bind;
import oracle.dbtools.raptor.query.ObjectQueries;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads and writes alias files:
 * <pre>
 * &lt;aliases&gt;
 *   &lt;alias name="..." group="..." nulldefaults="true"&gt;
 *     &lt;description&gt;...&lt;/description&gt;
 *     &lt;queries&gt;&lt;query minversion="8"&gt;&lt;sql&gt;...&lt;/sql&gt;
 *       &lt;binds&gt;&lt;bind id="..."&gt;&lt;tooltip/&gt;&lt;value/&gt;&lt;/bind&gt;&lt;/binds&gt;&lt;/query&gt;&lt;/queries&gt;
 *   &lt;/alias&gt;
 * &lt;/aliases&gt;
 * </pre>
 */
public class AliasParser {

	public ArrayList<Alias> processXML(URL u) throws Exception {
		// try-with-resources closes the stream once parsing finishes or fails.
		try (InputStream in = u.openStream()) {
			return processXML(in);
		}
	}

	public ArrayList<Alias> processXML(InputStream is) throws Exception {
		DOMParser parser = new DOMParser();
		// Whitespace-only text between elements is dropped, so indentation does not turn into text
		// nodes.
		parser.setPreserveWhitespace(false);
		parser.parse(is);
		ArrayList<Alias> aliases = new ArrayList<Alias>();
		Node root = parser.getDocument().getDocumentElement();
		XMLNode[] nodes = XMLHelper.getChildNodes(root, "alias");
		for (XMLNode n : nodes) {
			String group = XMLHelper.getAttributeNode(n, "group");
			// A missing description becomes the empty string.
			String desc = XMLHelper.getNodeValue(n, "description");
			ObjectQueries queries = new ObjectQueries((XMLNode) XMLHelper.getChildNode(n, "queries"));
			// A missing group gets Alias.GROUP_DEFAULT. nulldefaults is true only for "true" in
			// any case; an absent attribute gives false.
			aliases.add(new Alias(XMLHelper.getAttributeNode(n, "name"), desc == null ? "" : desc, queries,
					group == null ? Alias.GROUP_DEFAULT : group,
					Boolean.parseBoolean(XMLHelper.getAttributeNode(n, "nulldefaults"))));
		}
		return aliases;
	}

	/** Writes the aliases (each with its version-8 query) to file. */
	public void putXML(File file, List<Alias> aliases) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("aliases");
		doc.appendChild(root);
		for (Alias a : aliases) {
			Element e = doc.createElement("alias");
			e.setAttribute("name", a.getName());
			e.setAttribute("group", a.getGroup() == null ? Alias.GROUP_DEFAULT : a.getGroup());
			e.setAttribute("nulldefaults", Boolean.toString(a.isNullDefaults()));
			Element d = doc.createElement("description");
			// CDATA keeps the description, and later the SQL, as written, including characters
			// such as < and &.
			d.appendChild(doc.createCDATASection(a.getDesc() == null ? "" : a.getDesc()));
			e.appendChild(d);
			Element qs = doc.createElement("queries");
			Query q = a.getQueries().getQuery(new Version(Alias.MINVERSION));
			// An alias with no query for that version is written with an empty queries element.
			if (q != null) {
				Element qe = doc.createElement("query");
				// A query without a minversion is written with Alias.MINVERSION.
				qe.setAttribute("minversion", q.getMinversion() == null ? Alias.MINVERSION : q.getMinversion().toString());
				Element sql = doc.createElement("sql");
				sql.appendChild(doc.createCDATASection(q.getSql() == null ? "" : q.getSql()));
				qe.appendChild(sql);
				Element bs = doc.createElement("binds");
				for (Bind b : q.getBinds()) {
					Element be = doc.createElement("bind");
					be.setAttribute("id", b.getName());
					// Null tooltip or value elements are left out rather than written empty.
					text(doc, be, "tooltip", b.getTooltip());
					text(doc, be, "value", b.getValue());
					bs.appendChild(be);
				}
				qe.appendChild(bs);
				qs.appendChild(qe);
			}
			e.appendChild(qs);
			root.appendChild(e);
		}
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.INDENT, "yes");
		// A StreamResult on the file replaces the file's previous content.
		t.transform(new DOMSource(doc), new StreamResult(file));
	}

	private static void text(Document doc, Element parent, String name, String value) {
		if (value != null) {
			Element e = doc.createElement(name);
			e.setTextContent(value);
			parent.appendChild(e);
		}
	}
}
