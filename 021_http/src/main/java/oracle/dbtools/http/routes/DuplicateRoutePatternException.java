/*
 * Reports a route pattern given a second target, naming both the pattern and the target it already
 * held.
 */
package oracle.dbtools.http.routes;

/**
 * A route pattern was given a second target.
 */
public class DuplicateRoutePatternException extends IllegalStateException {
	private static final long serialVersionUID = 1L;

	public DuplicateRoutePatternException(Object existing, RoutePattern pattern) {
		super("The route pattern " + pattern + " already has the target " + existing);
	}
}
