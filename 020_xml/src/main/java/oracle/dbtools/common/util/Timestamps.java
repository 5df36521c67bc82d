/*
 * Converts between epoch milliseconds and ISO-8601 UTC text.
 */
package oracle.dbtools.common.util;

import java.time.Instant;

/**
 * Times as ISO-8601 UTC text, e.g. <code>2024-05-01T10:15:30.120Z</code>.
 */
public final class Timestamps {
	private Timestamps() {
	}

	public static String toString(long millis) {
		// Instant prints only as many fraction digits as needed, so whole seconds show none.
		return Instant.ofEpochMilli(millis).toString();
	}

	/**
	 * @return the time in milliseconds
	 */
	public static long valueOf(String text) {
		// Throws DateTimeParseException for text it cannot parse.
		return Instant.parse(text).toEpochMilli();
	}
}
