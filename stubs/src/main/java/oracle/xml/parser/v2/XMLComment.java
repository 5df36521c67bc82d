// Stand-in for the vendor XML parser's DOM class XMLComment: a Comment over the JDK's DOM (see XMLNode).
package oracle.xml.parser.v2;

import org.w3c.dom.*;

public class XMLComment extends XMLNode implements Comment {
	XMLComment(Comment node) {
		super(node);
	}

	private Comment it() {
		return (Comment) node;
	}

	@Override public String getData() { return it().getData(); }
	@Override public void setData(String a0) { it().setData(a0); }
	@Override public int getLength() { return it().getLength(); }
	@Override public String substringData(int a0, int a1) { return it().substringData(a0, a1); }
	@Override public void appendData(String a0) { it().appendData(a0); }
	@Override public void insertData(int a0, String a1) { it().insertData(a0, a1); }
	@Override public void deleteData(int a0, int a1) { it().deleteData(a0, a1); }
	@Override public void replaceData(int a0, int a1, String a2) { it().replaceData(a0, a1, a2); }
}
