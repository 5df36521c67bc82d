/*
 * Single factory for TextSecret values, backed by the private Text class, which keeps a char array
 * and hands out only copies.
 */
package oracle.dbtools.core.secrets;

import java.util.Arrays;
import java.util.function.Function;

/**
 * Makes TextSecret values.
 */
public final class Secrets {
	private static final Secrets INSTANCE = new Secrets();
	/**
	 * One shared absent secret: every of(null, ...) call returns this same instance.
	 */
	private static final TextSecret ABSENT = new Text(null);

	private Secrets() {
	}

	public static Secrets instance() {
		return INSTANCE;
	}

	/** A secret holding chars; with copy the array is copied, else it is taken over. Null gives an absent secret. */
	public TextSecret of(char[] chars, boolean copy) {
		if (chars == null) {
			return ABSENT;
		}
		// Without copy, the caller's array is kept, so later changes to that array show up in the
		// secret.
		return new Text(copy ? chars.clone() : chars);
	}

	private static final class Text implements TextSecret {
		private final char[] chars;

		Text(char[] chars) {
			this.chars = chars;
		}

		@Override
		public boolean isPresent() {
			return chars != null;
		}

		@Override
		public boolean isEmpty() {
			return chars == null || chars.length == 0;
		}

		@Override
		public char[] toCharArray() {
			return chars == null ? new char[0] : chars.clone();
		}

		@Override
		public String map(Function<char[], String> f) {
			return chars == null ? null : f.apply(chars.clone());
		}

		@Override
		public boolean equals(Object o) {
			// Equality is by content, so any two absent secrets are equal.
			return o instanceof Text && Arrays.equals(chars, ((Text) o).chars);
		}

		@Override
		public int hashCode() {
			return Arrays.hashCode(chars);
		}

		@Override
		public String toString() {
			return "TextSecret[" + (chars == null ? "absent" : "****") + "]";
		}
	}
}
