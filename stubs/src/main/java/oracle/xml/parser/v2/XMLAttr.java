// Stand-in for the vendor XML parser's DOM class XMLAttr: a Attr over the JDK's DOM (see XMLNode).
package oracle.xml.parser.v2;

import org.w3c.dom.*;

public class XMLAttr extends XMLNode implements Attr {
	XMLAttr(Attr node) {
		super(node);
	}

	private Attr it() {
		return (Attr) node;
	}

	@Override public String getName() { return it().getName(); }
	@Override public boolean getSpecified() { return it().getSpecified(); }
	@Override public String getValue() { return it().getValue(); }
	@Override public void setValue(String value) { it().setValue(value); }
	@Override public Element getOwnerElement() { return (Element) wrapAny(it().getOwnerElement()); }
	@Override public TypeInfo getSchemaTypeInfo() { return it().getSchemaTypeInfo(); }
	@Override public boolean isId() { return it().isId(); }
}
