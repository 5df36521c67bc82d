/*
 * Reads and writes JAXB-mapped objects, building a new JAXBContext from the root type plus any
 * extra types on every call. Reading parses through a StAX event reader and casts the result to
 * the root type. Writing marshals into a Result obtained from the injected XMLSerializers.
 * Marshalling and unmarshalling events go to the injected Log through JAXBErrorLog. The overloads
 * without options, and toString, delegate to the two write methods that take options, so
 * marshaller setup lives only there.
 */
package oracle.dbtools.common.xml;

import jakarta.inject.Inject;
import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.transform.Result;

import oracle.dbtools.common.util.Arrays;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

@Provides
public class JAXBContextsProvider implements JAXBContexts {
    /**
     * Options used by the write overloads that take none: indent 1 and an XML declaration, built
     * once in the constructor from the injected serializers.
     */
    private final XMLSerializerOptions defaultFormatting;
    private final Log log;
    private final XMLSerializers xml;

    @Inject
    public JAXBContextsProvider(Log log, XMLSerializers xml) {
        this.log = log;
        this.xml = xml;
        this.defaultFormatting = xml.options()
                .indent(1)
                .emitDecl(true)
                .build();
    }

    @Override
    public JAXBContext jaxbContext(Class<?> rootType, Class<?>... otherTypes) throws JAXBException {
        // The root type and the extra types are joined into one array for newInstance, so an empty
        // otherTypes gives a context for rootType alone; nothing is cached, so every call pays for
        // building a context.
        Class<?>[] types = Arrays.flatten(new Class[] { rootType }, otherTypes);
        JAXBContext context = JAXBContext.newInstance(types);
        return context;
    }

    @Override
    public <T> T read(InputStream stream, Class<T> rootType, Class<?>... otherTypes) throws JAXBException {
        JAXBContext context = jaxbContext(rootType, otherTypes);
        Unmarshaller um = context.createUnmarshaller();
        // Events raised while unmarshalling are handed to JAXBErrorLog, which wraps the injected
        // log.
        um.setEventHandler(new JAXBErrorLog(log));

        XMLInputFactory factory = JAXP.instance().xmlInputFactory();

        try {
            // The parser receives raw bytes, so it works out the charset from the stream itself,
            // as the interface contract states.
            XMLEventReader reader = factory.createXMLEventReader(stream);
            // The cast throws ClassCastException if the document's root element maps to a class
            // other than rootType, for example one of otherTypes.
            T root = rootType.cast(um.unmarshal(reader));
            return root;
        } catch (XMLStreamException e) {
            // StAX failures are wrapped so that callers only have to handle JAXBException.
            throw new JAXBException(e);
        }
    }

    @Override
    public <T> T read(Reader stream, Class<T> rootType, Class<?>... otherTypes) throws JAXBException {
        JAXBContext context = jaxbContext(rootType, otherTypes);
        Unmarshaller um = context.createUnmarshaller();
        um.setEventHandler(new JAXBErrorLog(log));

        XMLInputFactory factory = JAXP.instance().xmlInputFactory();

        try {
            // Here the characters are already decoded by the Reader, so the parser does not choose
            // a charset.
            XMLEventReader reader = factory.createXMLEventReader(stream);
            T root = rootType.cast(um.unmarshal(reader));
            return root;
        } catch (XMLStreamException e) {
            throw new JAXBException(e);
        }
    }

    @Override
    public String toString(XMLSerializerOptions serializerOptions, Object rootElement, Class<?> rootType, Class<?>... otherTypes) throws JAXBException {
        // The text builds up in memory and is returned only after marshalling completes.
        StringWriter text = new StringWriter();
        write(text, serializerOptions, rootElement, rootType, otherTypes);
        return text.toString();
    }

    @Override
    public void write(OutputStream stream, Object rootElement, Class<?> rootType, Class<?>... otherTypes) throws JAXBException {
        write(stream, defaultFormatting, rootElement, rootType, otherTypes);
    }

    @Override
    public void write(OutputStream stream, XMLSerializerOptions serializerOptions, Object rootElement, Class<?> rootType, Class<?>... otherTypes) throws JAXBException {
        JAXBContext context = jaxbContext(rootType, otherTypes);
        Marshaller marshaller = context.createMarshaller();
        marshaller.setEventHandler(new JAXBErrorLog(log));
        // Encoding and formatted output are set on every call, and the serializerOptions passed to
        // the serializer below also carry formatting settings.
        marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

        // Marshalling targets this Result rather than the raw stream, which is how
        // serializerOptions take effect.
        Result result = xml.serializer(stream, serializerOptions);
        marshaller.marshal(rootElement, result);
    }

    @Override
    public void write(Writer stream, Object rootElement, Class<?> rootType, Class<?>... otherTypes) throws JAXBException {
        write(stream, defaultFormatting, rootElement, rootType, otherTypes);
    }

    @Override
    public void write(Writer stream, XMLSerializerOptions serializerOptions, Object rootElement, Class<?> rootType, Class<?>... otherTypes) throws JAXBException {
        JAXBContext context = jaxbContext(rootType, otherTypes);
        Marshaller marshaller = context.createMarshaller();
        marshaller.setEventHandler(new JAXBErrorLog(log));
        marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

        Result result = xml.serializer(stream, serializerOptions);
        marshaller.marshal(rootElement, result);
    }

    @Override
    public XMLSerializers xmlSerializers() {
        // Returns the same serializers this class writes through, so callers can build options
        // from them.
        return xml;
    }
}
