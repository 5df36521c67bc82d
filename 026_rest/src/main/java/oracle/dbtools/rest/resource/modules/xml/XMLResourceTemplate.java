/*
 * Read-only view of a template, with a Builder. StaticModulesServlet routes on pattern, breaks
 * ties between equally literal routes with priority clamped to 0..65535, and passes etag on to the
 * generator.
 */
package oracle.dbtools.rest.resource.modules.xml;

/**
 * A template of an XML resource module: a route pattern below the module's base path and its
 * handlers.
 */
public interface XMLResourceTemplate {
	String pattern();

	int priority();

	String etag();

	Iterable<? extends XMLResourceHandler> handlers();

	interface Builder {
		Builder add(Iterable<? extends XMLResourceHandler> handlers);

		Builder add(XMLResourceHandler handler);

		Builder etag(String etag);

		Builder pattern(String pattern);

		Builder priority(int priority);

		XMLResourceTemplate build();
	}
}
