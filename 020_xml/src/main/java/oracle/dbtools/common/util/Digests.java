/*
 * Accumulates one SHA-256 digest over text and stream bytes in the order they arrive. The
 * builder's single MessageDigest is shared by digest, stream and build, so bytes read through a
 * wrapped stream mix with text calls in whatever order the two happen.
 */
package oracle.dbtools.common.util;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 digests of text and streams.
 */
public final class Digests {
	private Digests() {
	}

	public static Builder builder() {
		return new Builder();
	}

	/**
	 * Digests text parts and stream content, in the order given.
	 */
	public static final class Builder {
		private final MessageDigest digest;

		private Builder() {
			try {
				digest = MessageDigest.getInstance("SHA-256");
			} catch (NoSuchAlgorithmException e) {
				// Every Java platform must provide SHA-256, so this is not expected to happen.
				throw new IllegalStateException(e);
			}
		}

		/**
		 * Adds the UTF-8 bytes of the text; null adds nothing.
		 */
		public Builder digest(CharSequence text) {
			if (text != null) {
				digest.update(text.toString().getBytes(StandardCharsets.UTF_8));
			}
			return this;
		}

		/**
		 * @return a stream that adds what is read from it
		 */
		public InputStream stream(InputStream in) {
			return new DigestInputStream(in, digest);
		}

		/**
		 * @return the digest of everything added so far
		 */
		public byte[] build() {
			try {
				// Digesting a clone leaves the running state intact, so build can be called again
				// after more input.
				return ((MessageDigest) digest.clone()).digest();
			} catch (CloneNotSupportedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
