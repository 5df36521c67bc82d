/*
 * Builds a servlet's DispatchMetaData by turning each PathTemplate in its Dispatches annotation
 * into a route pattern plus template declarations. The servlet-wide declarations are always
 * CommonMetaData.NONE, so only template values take part when DispatchMetaData merges them.
 */
package oracle.dbtools.http.dispatch;

import jakarta.inject.Inject;

import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.http.routes.RoutePatterns;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.DisabledBy;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;

/**
 * Reads the {@link Dispatches} and {@link PathTemplate} annotations of servlet classes. A servlet
 * whose {@link DisabledBy} setting is true serves no path.
 */
@Provides
@ApplicationScoped
public class MetaDataFactory {
	private final RoutePatterns routes;
	private final Configuration conf;

	@Inject
	public MetaDataFactory(RoutePatterns routes, @Optional Configuration conf) {
		this.routes = routes;
		this.conf = conf;
	}

	public DispatchMetaData forType(Class<?> type) {
		@SuppressWarnings("unchecked")
		ImmutableMultiMap.Builder<oracle.dbtools.http.routes.RoutePattern, PathTemplateMetaData> templates = Immutables
				.multiMaps().builder();
		Dispatches dispatches = type.getAnnotation(Dispatches.class);
		DisabledBy disabledBy = type.getAnnotation(DisabledBy.class);
		// The servlet is disabled only when the annotation is present, a Configuration was
		// injected, and its setting reads as true in any case; any other value leaves it enabled.
		boolean disabled = disabledBy != null && conf != null && Boolean.parseBoolean(conf.get(disabledBy.value()));
		// A servlet without Dispatches, or a disabled one, gets an empty route map and so never
		// matches a request.
		if (dispatches != null && !disabled) {
			for (PathTemplate template : dispatches.value()) {
				// Each template carries its own privilege and methods, with the methods
				// upper-cased by CommonMetaData.of.
				CommonMetaData common = CommonMetaData.of(template.requiresPrivilege(), template.methods());
				templates.add(routes.routePattern(template.value()),
						new PathTemplateMetaData(template.name(), template.overlaps(), common));
			}
		}
		return new DispatchMetaData(type, templates.build(), CommonMetaData.NONE);
	}
}
