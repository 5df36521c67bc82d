/*
 * Builds paths relative to the service root by putting a catalog folder name in front of a
 * resource path with one leading slash removed.
 */
package oracle.dbtools.rest.metadata.catalog;

/**
 * The paths of the metadata catalog, relative to the service root.
 */
public class CatalogHyperlinks {
	private static final String CATALOG = "metadata-catalog/";
	private static final String OPEN_API = "open-api-catalog/";
	private static final String ITEM = "item";

	/**
	 * @return the catalog's own path
	 */
	public String metadataCatalog() {
		return CATALOG;
	}

	/**
	 * @param path the described resource's path, e.g. <code>/hr/emp/</code>
	 * @return the path of the resource's entry in the catalog; an item's entry ends with <code>item</code>
	 */
	public String metadataCatalog(String path, boolean isItem) {
		// "/hr/emp/" with isItem gives "metadata-catalog/hr/emp/item".
		return CATALOG + strip(path) + (isItem ? ITEM : "");
	}

	/**
	 * @return the path of the described resource itself
	 */
	public String describes(String path) {
		return strip(path);
	}

	/**
	 * @return the path of the OpenAPI document of a module
	 */
	public String openApiCatalog(String basePath) {
		// A null base path gives "open-api-catalog/".
		return OPEN_API + strip(basePath == null ? "" : basePath);
	}

	/**
	 * @return for an item entry's path (ending with <code>/item</code>), the path of the items'
	 *         collection; else <code>null</code>
	 */
	public String isItemMetadata(String path) {
		if (path != null && path.endsWith("/" + ITEM)) {
			// Only "item" is dropped and the slash is kept: "hr/emp/item" gives "hr/emp/".
			return path.substring(0, path.length() - ITEM.length());
		}
		return null;
	}

	private static String strip(String path) {
		// Removes one slash only; a null path throws NullPointerException at startsWith.
		return path.startsWith("/") ? path.substring(1) : path;
	}
}
