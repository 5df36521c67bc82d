/*
 * The single entry point to the XML form: read parses a document into a module, write does the
 * reverse, and the builder factories assemble modules in code; StaticModules calls read once per
 * file.
 */
package oracle.dbtools.rest.resource.modules.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.dbtools.common.mime.ContentType;

/**
 * Reads, writes and builds XML resource modules.
 */
public interface XMLResourceModules {
	XMLResourceHandlerContent.Builder contentBuilder();

	/**
	 * @return the media type of module documents
	 */
	ContentType contentType();

	XMLResourceHandler.Builder handlerBuilder();

	XMLResourceModule.Builder moduleBuilder();

	XMLResourceParameter.Builder parameterBuilder();

	XMLResourceModule read(InputStream stream) throws IOException;

	XMLResourceTemplate.Builder templateBuilder();

	void write(XMLResourceModule module, OutputStream out);
}
