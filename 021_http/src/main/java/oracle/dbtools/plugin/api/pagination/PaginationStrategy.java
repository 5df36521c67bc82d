package oracle.dbtools.plugin.api.pagination;

/**
 * How a collection is split into pages.
 */
public enum PaginationStrategy {
	/** all items in one answer */
	NOT_PAGINATED,
	/** pages of a fixed number of items, chosen by <code>offset</code> and <code>limit</code> */
	OFFSET
}
