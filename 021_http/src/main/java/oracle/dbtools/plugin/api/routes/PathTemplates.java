package oracle.dbtools.plugin.api.routes;

import javax.servlet.http.HttpServletRequest;

/**
 * Tells which path template a request was dispatched by.
 */
public interface PathTemplates {
	/**
	 * @throws IllegalArgumentException when the request was not dispatched by a path template
	 */
	PathTemplateMatch matchedTemplate(HttpServletRequest request);
}
