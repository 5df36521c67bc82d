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
	@Override public void setData(String data) { it().setData(data); }
	@Override public int getLength() { return it().getLength(); }
	@Override public String substringData(int offset, int count) { return it().substringData(offset, count); }
	@Override public void appendData(String arg) { it().appendData(arg); }
	@Override public void insertData(int offset, String arg) { it().insertData(offset, arg); }
	@Override public void deleteData(int offset, int count) { it().deleteData(offset, count); }
	@Override public void replaceData(int offset, int count, String arg) { it().replaceData(offset, count, arg); }
}
