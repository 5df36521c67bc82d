/*
 * Singleton holding a StAX input factory and a SAX transformer factory, each configured once at
 * class load. Every caller shares these instances, so changing their settings affects every user.
 */
package oracle.dbtools.common.xml;

import javax.xml.XMLConstants;
import javax.xml.stream.XMLInputFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;

/**
 * The XML factories, set up once so that documents cannot reach outside resources (no DTDs, no
 * external entities).
 */
public final class JAXP {
	private static final JAXP INSTANCE = new JAXP();

	private final XMLInputFactory xmlInputFactory;
	private final SAXTransformerFactory transformerFactory;

	private JAXP() {
		xmlInputFactory = XMLInputFactory.newFactory();
		xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		transformerFactory = (SAXTransformerFactory) TransformerFactory.newInstance();
		// An empty string allows no protocol, so neither DTDs nor stylesheets can be loaded from
		// files or URLs.
		transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
	}

	public static JAXP instance() {
		return INSTANCE;
	}

	public XMLInputFactory xmlInputFactory() {
		return xmlInputFactory;
	}

	public SAXTransformerFactory transformerFactory() {
		return transformerFactory;
	}
}
