/*
 * Joins a module's base path and a template pattern into one route pattern, with exactly one slash
 * between them.
 */
package oracle.dbtools.rest.resource.modules;

import jakarta.inject.Inject;

import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.http.routes.RoutePatterns;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The route patterns of resource modules' templates: a module's base path followed by the
 * template's pattern.
 */
@Provides
public class ResourceModulePatterns {
	private final RoutePatterns routes;

	@Inject
	public ResourceModulePatterns(RoutePatterns routes) {
		this.routes = routes;
	}

	/**
	 * @param basePath e.g. <code>/hr/</code>
	 * @param pattern e.g. <code>emp/:id</code>
	 * @return e.g. <code>/hr/emp/:id</code>
	 */
	public RoutePattern servicePattern(String basePath, String pattern) {
		// E.g. base "hr" and pattern "/emp/:id" become "/hr/" and "emp/:id", giving "/hr/emp/:id".
		// A null base counts as "/", a null pattern leaves the base alone, and only one leading
		// slash is stripped from the pattern.
		String base = basePath == null ? "/" : basePath;
		if (!base.startsWith("/")) {
			base = "/" + base;
		}
		if (!base.endsWith("/")) {
			base = base + "/";
		}
		String template = pattern == null ? "" : pattern.startsWith("/") ? pattern.substring(1) : pattern;
		return routes.routePattern(base + template);
	}
}
