package oracle.dbtools.rest.resource.jdbc;

import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;

/**
 * The handler a request was routed to, among the handlers stored in the database.
 */
public interface JDBCChosenResource {
	/**
	 * @return the pattern of the handler's template
	 */
	RoutePattern pattern();

	/**
	 * @return the handler's id
	 */
	Number id();

	/**
	 * @return the paging of the handler's rows
	 */
	PaginationMetadata pagination();

	/**
	 * @return whether the resource may be changed through the request
	 */
	boolean editable();
}
