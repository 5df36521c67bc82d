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
	@Override public void setData(String a0) { it().setData(a0); }
	@Override public int getLength() { return it().getLength(); }
	@Override public String substringData(int a0, int a1) { return it().substringData(a0, a1); }
	@Override public void appendData(String a0) { it().appendData(a0); }
	@Override public void insertData(int a0, String a1) { it().insertData(a0, a1); }
	@Override public void deleteData(int a0, int a1) { it().deleteData(a0, a1); }
	@Override public void replaceData(int a0, int a1, String a2) { it().replaceData(a0, a1, a2); }
	@Override public Text splitText(int a0) { return (Text) wrapAny(it().splitText(a0)); }
	@Override public boolean isElementContentWhitespace() { return it().isElementContentWhitespace(); }
	@Override public String getWholeText() { return it().getWholeText(); }
	@Override public Text replaceWholeText(String a0) { return (Text) wrapAny(it().replaceWholeText(a0)); }
}
