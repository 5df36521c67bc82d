/*
 * Pairs a resource's path within its folder with the URL it was found at. Each inputStream call
 * opens a new stream, which the caller must close.
 */
package oracle.dbtools.common.resources;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * A named resource of the application, such as a page or a template.
 */
public final class Resource {
	private final String path;
	private final URL url;

	Resource(String path, URL url) {
		this.path = path;
		this.url = url;
	}

	/**
	 * @return the resource's path, e.g. <code>css/site.css</code>
	 */
	public String path() {
		return path;
	}

	public InputStream inputStream() throws IOException {
		return url.openStream();
	}
}
