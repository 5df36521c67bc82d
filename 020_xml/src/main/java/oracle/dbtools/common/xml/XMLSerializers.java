/*
 * Turns options into a SAX target: a caller sends SAX events to the returned Result, and a
 * transformer handler writes them as text to the stream or writer. Both public serializer methods
 * wrap their sink in a StreamResult and share one setup path. That path always sets UTF-8 and maps
 * the options onto transformer output properties.
 */
package oracle.dbtools.common.xml;

import java.io.OutputStream;
import java.io.Writer;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Makes the targets XML is written to, formatted as the options say.
 */
@Provides
public class XMLSerializers {

	public XMLSerializerOptions.Builder options() {
		return new XMLSerializerOptions.Builder();
	}

	/**
	 * @return a target writing UTF-8 to the stream
	 */
	public Result serializer(OutputStream stream, XMLSerializerOptions options) {
		return serializer(new StreamResult(stream), options);
	}

	public Result serializer(Writer stream, XMLSerializerOptions options) {
		return serializer(new StreamResult(stream), options);
	}

	private Result serializer(StreamResult out, XMLSerializerOptions options) {
		try {
			TransformerHandler handler = JAXP.instance().transformerFactory().newTransformerHandler();
			Transformer transformer = handler.getTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, options.emitDecl() ? "no" : "yes");
			transformer.setOutputProperty(OutputKeys.INDENT, options.indent() > 0 ? "yes" : "no");
			if (options.indent() > 0) {
				// This Apache-specific output property gives the spaces per level and is only set
				// when indenting, so indent 2 gives two spaces per nesting level.
				transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount",
						Integer.toString(options.indent()));
			}
			if (!options.cdata().isEmpty()) {
				StringBuilder names = new StringBuilder();
				for (javax.xml.namespace.QName name : options.cdata()) {
					// Builds the space-separated list the CDATA property expects; QName.toString
					// gives {namespace}local, so a in urn:x and a plain b give "{urn:x}a b".
					names.append(names.length() == 0 ? "" : " ").append(name.toString());
				}
				transformer.setOutputProperty(OutputKeys.CDATA_SECTION_ELEMENTS, names.toString());
			}
			handler.setResult(out);
			return new SAXResult(handler);
		} catch (TransformerConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}
}
