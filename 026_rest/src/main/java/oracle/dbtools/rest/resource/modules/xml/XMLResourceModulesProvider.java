/*
 * Creates the builders for modules, templates, handlers, parameters and content, and reads and
 * writes a whole module as XML through the injected JAXBContexts. Reading and writing both pass
 * the same five bound classes. Writing uses serializer options that are fixed once at
 * construction.
 */
package oracle.dbtools.rest.resource.modules.xml;

import jakarta.inject.Inject;
import jakarta.xml.bind.JAXBException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.namespace.QName;

import oracle.dbtools.common.UnrecoverableException;
import oracle.dbtools.common.mime.ContentType;
import oracle.dbtools.common.xml.JAXBContexts;
import oracle.dbtools.common.xml.XMLSerializerOptions;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Implementation bridge between the XMLResourceModule objects defined in the engine and the XML definitions.
 */
@Provides
public class XMLResourceModulesProvider implements XMLResourceModules {

    private final XMLSerializerOptions formatting;
    private final JAXBContexts xml;

    @Inject
    XMLResourceModulesProvider(JAXBContexts xml) {
        this.xml = xml;
        // Indents by one, writes the XML declaration, and emits etag, content and sql element text
        // as CDATA. The static QNames are already set here because static fields are initialized
        // before any constructor runs.
        this.formatting = xml.xmlSerializers().options()
                        .indent(1)
                        .emitDecl(true)
                        .cdata(ETAG, CONTENT, SQL)
                        .build();
    }

    @Override
    public XMLResourceHandlerContent.Builder contentBuilder() {
        return new Content.Builder();
    }

    @Override
    public ContentType contentType() {
        return ContentType.contentType("application/vnd.oracle.apex+xml");
    }

    @Override
    public XMLResourceHandler.Builder handlerBuilder() {
        return new Handler.Builder();
    }

    @Override
    public XMLResourceModule.Builder moduleBuilder() {
        return new Module.Builder();
    }

    @Override
    public XMLResourceParameter.Builder parameterBuilder() {
        return new Parameter.Builder();
    }

    @Override
    public XMLResourceModule read(InputStream stream) throws IOException {
        try {
            // JAXB errors are rethrown unchecked as unrecoverable, while IOExceptions from the
            // stream pass through to the caller.
            return xml.read(stream, Module.class, Template.class, Handler.class, Parameter.class, Content.class);
        } catch (JAXBException e) {
            throw UnrecoverableException.unrecoverable(e);
        }
    }

    @Override
    public XMLResourceTemplate.Builder templateBuilder() {
        return new Template.Builder();
    }

    @Override
    public void write(XMLResourceModule module, OutputStream out) {
        try {
            // Binds the same classes as read, so writing and reading use one set of types.
            xml.write(out, formatting, module, Module.class, Template.class, Handler.class, Parameter.class, Content.class);
        } catch (JAXBException e) {
            throw UnrecoverableException.unrecoverable(e);
        }
    }

    /**
     * Names the elements whose text is written as CDATA, in the namespace that Template uses for
     * its etag and handler elements.
     */
    private static final QName CONTENT = new QName("http://xmlns.oracle.com/apex/resource-template", "content");
    private static final QName ETAG = new QName("http://xmlns.oracle.com/apex/resource-template", "etag");
    private static final QName SQL = new QName("http://xmlns.oracle.com/apex/resource-template", "sql");

}
