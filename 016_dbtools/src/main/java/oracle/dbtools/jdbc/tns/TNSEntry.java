/*
 * Immutable value pairing a tnsnames alias with its connect descriptor text; TNSNames builds one
 * per parsed entry and both strings are kept exactly as given.
 */
package oracle.dbtools.jdbc.tns;

/**
 * One named entry of a tnsnames file: the alias and its connect descriptor.
 */
public class TNSEntry {
	private final String name;
	private final String connectionDescriptor;

	public TNSEntry(String name, String connectionDescriptor) {
		this.name = name;
		this.connectionDescriptor = connectionDescriptor;
	}

	public String getName() {
		return name;
	}

	public String getConnectionDescriptor() {
		return connectionDescriptor;
	}
}
