// Stand-in for the vendor XML parser's DOM class XMLCDATA: a CDATASection over the JDK's DOM (see XMLNode).
package oracle.xml.parser.v2;

import org.w3c.dom.*;

public class XMLCDATA extends XMLText implements CDATASection {
	XMLCDATA(CDATASection node) {
		super(node);
	}

}
