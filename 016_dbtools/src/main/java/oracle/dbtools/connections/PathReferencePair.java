/*
 * Holds a file location under a key; its stored form is the URI's toString text.
 */
package oracle.dbtools.connections;

import java.net.URI;

/**
 * A file location value of a stored connection.
 */
public class PathReferencePair extends ReferencePair<URI> {
	private final URI value;

	public PathReferencePair(String key, URI value) {
		super(key);
		this.value = value;
	}

	@Override
	public URI getValue() {
		return value;
	}
}
