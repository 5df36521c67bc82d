/*
 * A 404 whose HandlerNotFound reason ignores the locale, always giving the same English text
 * naming the handler id and the route pattern.
 */
package oracle.dbtools.rest.resource.modules.jdbc;

import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.routes.RoutePattern;

/**
 * No published handler has the chosen id (answered with 404).
 */
public class ResourceHandlerNotFoundException extends NotFoundException {
	private static final long serialVersionUID = 1L;

	public ResourceHandlerNotFoundException(RoutePattern pattern, Number handlerId) {
		super(Reason.of("HandlerNotFound", locale -> "No published handler " + handlerId + " for " + pattern));
	}
}
