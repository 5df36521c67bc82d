/*
 * Read-only view of one handler, with a Builder to assemble one; Handler implements both, and its
 * builder converts parameters into Parameter objects on build.
 */
package oracle.dbtools.rest.resource.modules.xml;

/**
 * A handler of a template of an XML resource module: the HTTP method it serves, its source type
 * (the resource generator that runs it), its source and its parameters.
 */
public interface XMLResourceHandler {
	String method();

	String sourceType();

	XMLResourceHandlerContent content();

	Iterable<? extends XMLResourceParameter> parameters();

	interface Builder {
		Builder method(String method);

		Builder sourceType(String sourceType);

		Builder content(XMLResourceHandlerContent content);

		Builder add(XMLResourceParameter parameter);

		XMLResourceHandler build();
	}
}
