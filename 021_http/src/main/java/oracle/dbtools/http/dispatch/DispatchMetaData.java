/*
 * Scores a request against the servlet's routes, where each route pairs a route pattern with a
 * template's declarations; the best fitting route becomes the servlet's score. Template
 * declarations are merged over the servlet-wide ones, so a template's privilege and methods win
 * and the servlet's values fill the gaps.
 */
package oracle.dbtools.http.dispatch;

import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.collections.MultiMap;

/**
 * The path templates a servlet serves, read from its annotations.
 */
public final class DispatchMetaData {
	private final Class<?> type;
	private final MultiMap<RoutePattern, PathTemplateMetaData> routes;
	private final CommonMetaData common;

	DispatchMetaData(Class<?> type, MultiMap<RoutePattern, PathTemplateMetaData> routes, CommonMetaData common) {
		this.type = type;
		this.routes = routes;
		this.common = common;
	}

	public Class<?> type() {
		return type;
	}

	public MultiMap<RoutePattern, PathTemplateMetaData> routes() {
		return routes;
	}

	public CommonMetaData common() {
		return common;
	}

	/**
	 * @return the best score of the templates matching the request's path and method, or
	 *         {@link DispatchScore#CANNOT_DISPATCH}
	 */
	public DispatchScore canDispatch(ServletRequest request) {
		// Only HTTP requests carry a method, so other requests are never dispatched here.
		if (!(request instanceof HttpServletRequest)) {
			return DispatchScore.CANNOT_DISPATCH;
		}
		String method = ((HttpServletRequest) request).getMethod();
		UriRequest uri = UriRequest.uriRequest(request);
		DispatchScore best = DispatchScore.CANNOT_DISPATCH;
		for (Map.Entry<RoutePattern, PathTemplateMetaData> route : routes.entries()) {
			CommonMetaData merged = route.getValue().common().merge(common);
			// A route counts only if its merged methods allow the request's method and its pattern
			// matches; a null from matches means no match.
			if (merged.allows(method) && route.getKey().matches(uri) != null) {
				DispatchScore score = new PatternDispatchScore(route.getKey(), route.getValue(), merged);
				// Strictly greater, so among routes of equal weight the first in entry order is
				// kept.
				if (score.compareTo(best) > 0) {
					best = score;
				}
			}
		}
		return best;
	}

	@Override
	public String toString() {
		return "DispatchMetaData [type=" + type.getName() + ", routes=" + routes + "]";
	}
}
