/*
 * An immutable HTTP entity tag that is also a CharSequence over its header form. This lets it be
 * written wherever text is expected. The constructor is private, so tags come only from the
 * Builder, which either uses appended text as the value or replaces it with a SHA-256 digest.
 * Equality uses the value alone.
 */
package oracle.dbtools.plugin.api.servlet;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * An HTTP entity tag, e.g. <code>"xyz"</code> or weak <code>W/"xyz"</code>. Its text is the tag as
 * sent in a header.
 */
public final class EntityTag implements CharSequence {
	public enum Strength {
		STRONG, WEAK
	}

	private final String value;
	private final Strength strength;
	private final String text;

	private EntityTag(String value, Strength strength) {
		this.value = value;
		this.strength = strength;
		// The header form is computed once. Value abc gives "abc" when strong and W/"abc" when
		// weak, which is 7 characters long.
		this.text = (strength == Strength.WEAK ? "W/" : "") + '"' + value + '"';
	}

	public static Builder builder() {
		return new Builder();
	}

	/**
	 * @return the tag's value, without quotes
	 */
	public String value() {
		return value;
	}

	public Strength strength() {
		return strength;
	}

	@Override
	public int length() {
		return text.length();
	}

	@Override
	public char charAt(int index) {
		return text.charAt(index);
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		return text.subSequence(start, end);
	}

	/**
	 * Tags are equal when their values are (the weak comparison of RFC 7232).
	 */
	@Override
	public boolean equals(Object obj) {
		// Strength is ignored, so W/"abc" equals "abc". The hashCode below uses the value only, to
		// stay consistent with this.
		return obj instanceof EntityTag && ((EntityTag) obj).value.equals(value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		return text;
	}

	/**
	 * Builds a tag from text appended to it. With digest on (the default) the value is the Base64
	 * SHA-256 digest of the text, else the text itself.
	 */
	public static class Builder {
		private final StringBuilder text = new StringBuilder();
		/**
		 * Digesting is on unless turned off, so by default the tag's value does not reveal the
		 * appended text.
		 */
		private boolean digest = true;
		private Strength strength = Strength.STRONG;

		/**
		 * The constructor is protected, so outside code gets a Builder from EntityTag.builder() or
		 * through a subclass.
		 */
		protected Builder() {
		}

		public Builder append(CharSequence part) {
			text.append(part);
			return this;
		}

		public Builder digest(boolean digest) {
			this.digest = digest;
			return this;
		}

		public Builder strength(Strength strength) {
			this.strength = strength;
			return this;
		}

		public EntityTag build() {
			String value = text.toString();
			if (digest) {
				try {
					// SHA-256 gives 32 bytes, which Base64 with padding turns into 44 characters,
					// so a strong digested tag's text is 46 characters long. The bytes are UTF-8,
					// so the same characters always give the same tag.
					value = Base64.getEncoder().encodeToString(
							MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8)));
				} catch (NoSuchAlgorithmException e) {
					// Every Java platform must support SHA-256, so this branch is not expected to
					// run, and it is rethrown unchecked.
					throw new IllegalStateException(e);
				}
			}
			return new EntityTag(value, strength);
		}
	}
}
