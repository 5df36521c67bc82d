/*
 * An immutable value pairing the page size of a resource with its pagination strategy. The
 * constructor does not validate either argument. Equality is identity, because equals is not
 * overridden.
 */
package oracle.dbtools.plugin.api.pagination;

/**
 * The paging of a resource: how many items a page holds, and how pages are chosen.
 */
public final class PaginationMetadata {
	private final int itemsPerPage;
	private final PaginationStrategy strategy;

	public PaginationMetadata(int itemsPerPage, PaginationStrategy strategy) {
		this.itemsPerPage = itemsPerPage;
		this.strategy = strategy;
	}

	public int itemsPerPage() {
		return itemsPerPage;
	}

	public PaginationStrategy strategy() {
		return strategy;
	}

	@Override
	public String toString() {
		// For example, 25 items with OFFSET gives "PaginationMetadata [itemsPerPage=25,
		// strategy=OFFSET]".
		return "PaginationMetadata [itemsPerPage=" + itemsPerPage + ", strategy=" + strategy + "]";
	}
}
