// Stand-in for the parser engine's documentation snippet (oracle.dbtools.parser.plsql.doc.Substr):
// a piece of syntax text with the link of the page it comes from.
package oracle.dbtools.parser.plsql.doc;

public class Substr {
	private final String text;
	private final DocURL doc;

	public Substr(String text, DocURL doc) {
		this.text = text;
		this.doc = doc;
	}

	/** The snippet text. */
	public String cutSrc() {
		return text;
	}

	public DocURL getDoc() {
		return doc;
	}
}
