package oracle.dbtools.plugin.api.pagination;

/**
 * The page a request asks for.
 */
public interface PaginationContext {
	/**
	 * @return the index of the page's first item, from 0
	 */
	long itemOffset();

	/**
	 * @return the most items the page holds
	 */
	long limit();
}
