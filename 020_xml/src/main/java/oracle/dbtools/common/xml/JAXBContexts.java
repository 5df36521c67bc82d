package oracle.dbtools.common.xml;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * A collection of helper methods for working with JAXB Contexts.
 */
public interface JAXBContexts {

    /**
     * Create a JAXB Context for a set of mapped types. A single root element implies all dependencies of the root
     * element are also included in the context.
     *
     * @param rootType the required root element type
     * @param otherTypes zero or more other required types
     * @return the JAXB context
     * @throws JAXBException on error
     */
    JAXBContext jaxbContext(Class<?> rootType, Class<?>... otherTypes) throws JAXBException;

    /**
     * Read an object instance from a stream using JAXB unmarshalling.
     *
     * @param stream a stream to read the object from; the charset is taken from the stream
     * @param rootType the required root element type
     * @param otherTypes zero or more other required types
     * @param <T> the object type
     * @return the object instance
     * @throws JAXBException on error
     */
    <T> T read(InputStream stream, Class<T> rootType, Class<?>... otherTypes) throws JAXBException;

    /**
     * Read an object instance from a reader using JAXB unmarshalling.
     *
     * @param stream a reader to read the object from
     * @param rootType the required root element type
     * @param otherTypes zero or more other required types
     * @param <T> the object type
     * @return the object instance
     * @throws JAXBException on error
     */
    <T> T read(Reader stream, Class<T> rootType, Class<?>... otherTypes) throws JAXBException;

    /**
     * Write an object mapping to a String using JAXB marshalling.
     *
     * @param serializerOptions the options to use
     * @param rootElement the root element to write
     * @param rootType the type of the root element
     * @param otherTypes zero or more other required types
     * @return the string
     * @throws JAXBException on error
     */
    String toString(XMLSerializerOptions serializerOptions, Object rootElement, Class<?> rootType, Class<?>... otherTypes) throws JAXBException;

    /**
     * Write an object mapping to a stream using JAXB marshalling
     *
     * @param stream the stream to write to, charset UTF-8
     * @param rootElement the root element to write
     * @param rootType the type of the root element
     * @param otherTypes zero or more other required types
     * @throws JAXBException on error
     */
    void write(OutputStream stream, Object rootElement, Class<?> rootType, Class<?>... otherTypes) throws JAXBException;

    /**
     * Write an object mapping to a stream using JAXB marshalling
     *
     * @param stream the stream to write to, charset UTF-8
     * @param serializerOptions the options to use
     * @param rootElement the root element to write
     * @param rootType the type of the root element
     * @param otherTypes zero or more other required types
     * @throws JAXBException on error
     */
    void write(OutputStream stream, XMLSerializerOptions serializerOptions, Object rootElement, Class<?> rootType, Class<?>... otherTypes) throws JAXBException;

    /**
     * Write an object mapping to a stream using JAXB marshalling
     *
     * @param stream the stream to write to
     * @param rootElement the root element to write
     * @param rootType the type of the root element
     * @param otherTypes zero or more other required types
     * @throws JAXBException on error
     */
    void write(Writer stream, Object rootElement, Class<?> rootType, Class<?>... otherTypes) throws JAXBException;

    /**
     * Write an object mapping to a stream using JAXB marshalling
     *
     * @param stream the stream to write to
     * @param serializerOptions the options to use
     * @param rootElement the root element to write
     * @param rootType the type of the root element
     * @param otherTypes zero or more other required types
     * @throws JAXBException on error
     */
    void write(Writer stream, XMLSerializerOptions serializerOptions, Object rootElement, Class<?> rootType, Class<?>... otherTypes) throws JAXBException;

    /**
     * Access the XML serializers
     *
     * @return the XML serializers
     */
    XMLSerializers xmlSerializers();
}
