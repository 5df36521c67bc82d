/*
 * A media type normalized for comparison: parameters dropped, whitespace trimmed and lower-cased.
 * Equality and hash code therefore compare only the bare type.
 */
package oracle.dbtools.common.mime;

import java.util.Locale;
import java.util.Objects;

/**
 * A media type, e.g. <code>application/json</code>, without its parameters.
 */
public final class ContentType {
	private final String mediaType;

	private ContentType(String mediaType) {
		this.mediaType = mediaType;
	}

	/**
	 * @param text a media type, parameters (after <code>;</code>) are dropped
	 */
	public static ContentType contentType(String text) {
		int semicolon = text.indexOf(';');
		// For example, " Application/JSON; charset=UTF-8" becomes "application/json". Locale.ROOT
		// keeps lower-casing the same whatever the default locale.
		return new ContentType((semicolon < 0 ? text : text.substring(0, semicolon)).trim().toLowerCase(Locale.ROOT));
	}

	public String mediaType() {
		return mediaType;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ContentType && ((ContentType) obj).mediaType.equals(mediaType);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(mediaType);
	}

	@Override
	public String toString() {
		return mediaType;
	}
}
