/*
 * Read-only pair of values with a Builder; Content is its JAXB implementation.
 */
package oracle.dbtools.rest.resource.modules.xml;

/**
 * The source of a handler of an XML resource module, and its media type.
 */
public interface XMLResourceHandlerContent {
	String type();

	String text();

	interface Builder {
		Builder type(String type);

		Builder text(String text);

		XMLResourceHandlerContent build();
	}
}
