/*
 * Read-only view of a module with a Builder; Module implements it, and StaticModulesServlet joins
 * basePath with each template's pattern to form routes.
 */
package oracle.dbtools.rest.resource.modules.xml;

/**
 * A resource module defined in an XML document: its name, base path and templates.
 */
public interface XMLResourceModule {
	String name();

	/**
	 * @return the path the module's templates are below, e.g. <code>/hr/</code>
	 */
	String basePath();

	Iterable<? extends XMLResourceTemplate> templates();

	interface Builder {
		Builder name(String name);

		Builder basePath(String basePath);

		Builder add(XMLResourceTemplate template);

		XMLResourceModule build();
	}
}
