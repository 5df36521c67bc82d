package oracle.dbtools.common.resources;

/**
 * A folder of resources.
 */
public interface Resources {
	/**
	 * @param path the path within the folder, e.g. <code>index.html</code>
	 * @return the resource, or <code>null</code> when there is none
	 */
	Resource get(String path);
}
