/*
 * The result of matching a request path against a named template. It exposes the template's
 * pattern and the parameters taken from the path, decoded or raw.
 */
package oracle.dbtools.plugin.api.routes;

import oracle.dbtools.plugin.api.collections.MultiMap;

/**
 * The path template a request matched and the parameters it took from the path.
 */
public interface PathTemplateMatch {
	/**
	 * @return the name the template was given
	 */
	String name();

	String pattern();

	/**
	 * @return the decoded parameters
	 */
	MultiMap<String, String> parameters();

	MultiMap<String, String> parameters(boolean decode);
}
