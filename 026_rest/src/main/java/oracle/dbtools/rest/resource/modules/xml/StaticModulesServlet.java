/*
 * Routes are built once in the constructor, one per template of every module, in the given order.
 * canDispatch and service each call choose, which scans all routes for the heaviest one matching
 * both path and method. service then turns the chosen handler and template into
 * ResourceGeneratorMetadata and leaves the response to the generator for the handler's source
 * type.
 */
package oracle.dbtools.rest.resource.modules.xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.Translatables;
import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.routes.PathToken;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.http.servlet.DispatchableServletBase;
import oracle.dbtools.http.servlet.DispatchableServletDependencies;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.rest.resource.generator.ResourceGenerator;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameterImpl;
import oracle.dbtools.rest.resource.generator.ResourceGenerators;
import oracle.dbtools.rest.resource.modules.ResourceModulePatterns;

/**
 * Serves the templates of XML resource modules: a request whose path a template's route
 * (module base path and template pattern) matches, and whose method one of its handlers serves,
 * is answered by the resource generator of the handler's source type. The route with the most
 * literal text wins; on a tie, the template of higher priority.
 */
class StaticModulesServlet extends DispatchableServletBase {
	private static final long serialVersionUID = 1L;

	private final transient List<Route> routes = new ArrayList<>();
	private final transient ResourceGenerators generators;

	StaticModulesServlet(DispatchableServletDependencies deps, ResourceModulePatterns patterns,
			List<XMLResourceModule> modules, ResourceGenerators generators) {
		super(deps);
		this.generators = generators;
		for (XMLResourceModule module : modules) {
			for (XMLResourceTemplate template : module.templates()) {
				// The route pattern is the module's base path joined with the template's pattern
				// by ResourceModulePatterns.servicePattern.
				routes.add(new Route(patterns.servicePattern(module.basePath(), template.pattern()), template));
			}
		}
	}

	@Override
	public DispatchScore canDispatch(ServletRequest request) {
		Choice choice = choose(request);
		// The weight of the winning route is reported as the dispatch score; no match gives
		// CANNOT_DISPATCH.
		return choice == null ? DispatchScore.CANNOT_DISPATCH : DispatchScore.score(choice.route.weight());
	}

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Chosen again rather than carried over from canDispatch, because the servlet keeps no
		// state for a request.
		Choice choice = choose(request);
		if (choice == null) {
			throw new NotFoundException();
		}
		XMLResourceHandler handler = choice.handler;
		// The generator is picked by the handler's source type for this request; when none is
		// found the answer is a 404 with a configuration reason.
		ResourceGenerator generator = generators.generator(handler.sourceType(), request);
		if (generator == null) {
			throw new NotFoundException(Reason.reason("configuration",
					Translatables.notTranslatable("No resource generator serves the source type " + handler.sourceType())));
		}
		// When the handler has no content element, the generator is given null text.
		ResourceGeneratorMetadata.Builder<?> metadata = ResourceGeneratorMetadata.builder().pattern(choice.route.pattern)
				.sourceType(handler.sourceType()).etag(choice.route.template.etag())
				.content(handler.content() == null ? null : handler.content().text());
		for (XMLResourceParameter parameter : handler.parameters()) {
			Class<?> type;
			// A type name that databaseType rejects with IllegalArgumentException binds as String
			// instead of failing the request.
			try {
				type = ResourceGeneratorParameter.Kind.databaseType(parameter.type());
			} catch (IllegalArgumentException e) {
				type = String.class;
			}
			metadata.add(ResourceGeneratorParameterImpl.builder().name(parameter.name()).aliasing(parameter.aliasing())
					.kind(parameter.kind()).access(parameter.access()).type(type).build());
		}
		generator.service(metadata.build(), request, response);
	}

	private Choice choose(ServletRequest request) {
		if (!(request instanceof HttpServletRequest)) {
			return null;
		}
		String method = ((HttpServletRequest) request).getMethod();
		UriRequest uri = UriRequest.uriRequest(request);
		Choice best = null;
		for (Route route : routes) {
			// A null result from matches means the path does not fit this route.
			if (route.pattern.matches(uri) == null) {
				continue;
			}
			for (XMLResourceHandler handler : route.template.handlers()) {
				// Methods compare without case, a handler without a method never matches, and only
				// a strictly higher weight replaces the best, so on equal weights the first route
				// in module and template order, with its first matching handler, wins.
				if (handler.method() != null && handler.method().equalsIgnoreCase(method)
						&& (best == null || route.weight() > best.route.weight())) {
					best = new Choice(route, handler);
				}
			}
		}
		return best;
	}

	private static final class Route {
		private final RoutePattern pattern;
		private final XMLResourceTemplate template;

		Route(RoutePattern pattern, XMLResourceTemplate template) {
			this.pattern = pattern;
			this.template = template;
		}

		/**
		 * The literal score goes in the high bits and the priority in the low 16. The score starts
		 * at 1, each literal token adds twice its length plus 2 and each other token adds 1: a
		 * literal employees and one other token give 1 + 20 + 1 = 22, and with priority 5 the
		 * weight is 22 × 65536 + 5 = 1441797.
		 */
		long weight() {
			long literal = 1;
			for (PathToken token : pattern.tokens()) {
				literal += token.type() == PathToken.Type.LITERAL ? 2 * token.value().length() + 2 : 1;
			}
			// Clamping the priority to 0..65535 keeps it inside the low 16 bits, so priority only
			// breaks ties between equally literal routes; a priority of -3 counts as 0 and 70000
			// as 65535.
			return (literal << 16) + Math.max(0, Math.min(template.priority(), 0xFFFF));
		}
	}

	/**
	 * Pairs the winning route with the handler whose method matched.
	 */
	private static final class Choice {
		private final Route route;
		private final XMLResourceHandler handler;

		Choice(Route route, XMLResourceHandler handler) {
			this.route = route;
			this.handler = handler;
		}
	}
}
