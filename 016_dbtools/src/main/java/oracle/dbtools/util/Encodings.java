/*
 * Returns the canonical names of every charset the runtime provides, in the sorted key order of
 * Charset.availableCharsets.
 */
package oracle.dbtools.util;

import java.nio.charset.Charset;

/**
 * The character encodings this Java runtime supports.
 */
public final class Encodings {

	private Encodings() {
	}

	/** Canonical names of the supported encodings (no aliases), sorted. */
	public static String[] getEncodingsWithoutAlias() {
		return Charset.availableCharsets().keySet().toArray(new String[0]);
	}
}
