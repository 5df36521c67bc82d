// Stand-in for the parser engine's documentation link (oracle.dbtools.parser.plsql.doc.DocURL).
package oracle.dbtools.parser.plsql.doc;

public class DocURL {
	public final String url;

	public DocURL(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return url;
	}
}
