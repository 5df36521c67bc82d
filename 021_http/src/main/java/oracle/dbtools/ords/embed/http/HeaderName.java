/*
 * Wraps a header name so that maps and sets match it without regard to case, while toString and
 * the CharSequence methods keep the spelling given.
 */
package oracle.dbtools.ords.embed.http;

import java.util.Locale;

/**
 * An HTTP header name: kept as given, compared without regard to case.
 */
public final class HeaderName implements CharSequence {
	private final String name;

	private HeaderName(String name) {
		this.name = name;
	}

	public static HeaderName of(String name) {
		return new HeaderName(name);
	}

	@Override
	public int length() {
		return name.length();
	}

	@Override
	public char charAt(int index) {
		return name.charAt(index);
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		return name.subSequence(start, end);
	}

	@Override
	public boolean equals(Object obj) {
		// Only another HeaderName can be equal, so a plain String with the same text never is.
		return obj instanceof HeaderName && ((HeaderName) obj).name.equalsIgnoreCase(name);
	}

	@Override
	public int hashCode() {
		// Lower-cases with the root locale so the hash agrees with equalsIgnoreCase, e.g.
		// Content-Type and content-type hash alike whatever the default locale.
		return name.toLowerCase(Locale.ROOT).hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
