/*
 * An immutable pair of a tnsnames alias and its connect descriptor. Both URL getters build the
 * thin-driver URL from the descriptor on each call, and toString shows only the alias.
 */
package oracle.dbtools.raptor.utils;

/**
 * A tnsnames entry as TNSHelper reads it: alias and connect descriptor, with the thin-driver URL
 * built from the descriptor.
 */
public class TCPTNSEntry {
	private final String name;
	private final String descriptor;

	public TCPTNSEntry(String name, String descriptor) {
		this.name = name;
		this.descriptor = descriptor;
	}

	public String getName() {
		return name;
	}

	public String getDescriptor() {
		return descriptor;
	}

	/** jdbc:oracle:thin:@ followed by the descriptor with its whitespace removed. */
	public String getJDBCUrl() {
		// Removing every whitespace run turns a descriptor that spans several lines, such as
		// (DESCRIPTION = (ADDRESS = ...)), into one token, (DESCRIPTION=(ADDRESS=...)).
		return "jdbc:oracle:thin:@" + descriptor.replaceAll("\\s+", "");
	}

	/** The URL used to connect by this entry; the same as getJDBCUrl. */
	public String getSpecUrl() {
		return getJDBCUrl();
	}

	@Override
	public String toString() {
		return name;
	}
}
