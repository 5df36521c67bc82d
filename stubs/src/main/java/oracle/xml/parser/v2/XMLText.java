// Stand-in for the vendor XML parser's DOM class XMLText: a Text over the JDK's DOM (see XMLNode).
package oracle.xml.parser.v2;

import org.w3c.dom.*;

public class XMLText extends XMLNode implements Text {
	XMLText(Text node) {
		super(node);
	}

	private Text it() {
		return (Text) node;
	}

	@Override public String getData() { return it().getData(); }
	@Override public void setData(String data) { it().setData(data); }
	@Override public int getLength() { return it().getLength(); }
	@Override public String substringData(int offset, int count) { return it().substringData(offset, count); }
	@Override public void appendData(String arg) { it().appendData(arg); }
	@Override public void insertData(int offset, String arg) { it().insertData(offset, arg); }
	@Override public void deleteData(int offset, int count) { it().deleteData(offset, count); }
	@Override public void replaceData(int offset, int count, String arg) { it().replaceData(offset, count, arg); }
	@Override public Text splitText(int offset) { return (Text) wrapAny(it().splitText(offset)); }
	@Override public boolean isElementContentWhitespace() { return it().isElementContentWhitespace(); }
	@Override public String getWholeText() { return it().getWholeText(); }
	@Override public Text replaceWholeText(String content) { return (Text) wrapAny(it().replaceWholeText(content)); }
}
