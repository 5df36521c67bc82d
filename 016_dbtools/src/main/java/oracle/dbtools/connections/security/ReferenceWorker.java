/*
 * Turns a connection's secret into the pair that gets stored, and turns that pair back into the
 * secret. The null worker stores nothing and reads every value as absent. The AES worker derives a
 * fresh key on each call from its secret and a random salt, binds the ciphertext to the connection
 * and value names, and packs salt, IV and ciphertext into one Base64 text. Every failure on
 * reading yields an absent secret rather than an exception.
 */
package oracle.dbtools.connections.security;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import oracle.dbtools.connections.ReferencePair;
import oracle.dbtools.core.secrets.Secrets;
import oracle.dbtools.core.secrets.TextSecret;

/**
 * Encrypts the secret values of stored connections. The default worker uses AES-GCM with a key
 * derived (PBKDF2) from a secret and a random salt; the connection and value names are bound to
 * the ciphertext, which is stored as Base64 of salt, IV and ciphertext. The null worker stores no
 * secrets.
 */
public abstract class ReferenceWorker<T> {
	/** Key of the worker in a storage environment. */
	public static final String KEY = ReferenceWorker.class.getName();

	/** The stored form of the secret, or null when it is not to be stored. */
	public abstract ReferencePair<?> encrypt(String name, TextSecret value, String connectionName);

	/** The secret of a stored value (absent when it cannot be read). */
	public abstract TextSecret decrypt(SecureReferencePair<?> pair, String connectionName);

	public static ReferenceWorker<char[]> createNullWorker() {
		return new ReferenceWorker<char[]>() {
			@Override
			public ReferencePair<?> encrypt(String name, TextSecret value, String connectionName) {
				return null;
			}

			@Override
			public TextSecret decrypt(SecureReferencePair<?> pair, String connectionName) {
				return Secrets.instance().of(null, false);
			}
		};
	}

	public static ReferenceWorker<char[]> createDefaultWorker(TextSecret key) {
		// The worker keeps the characters that key.toCharArray gives, not the TextSecret itself.
		return new AesWorker(key.toCharArray());
	}

	private static final class AesWorker extends ReferenceWorker<char[]> {
		/**
		 * Salt and IV lengths in bytes; together they make up the first 28 bytes of every stored
		 * value.
		 */
		private static final int SALT = 16;
		private static final int IV = 12;
		private final char[] secret;
		private final SecureRandom random = new SecureRandom();

		AesWorker(char[] secret) {
			this.secret = secret;
		}

		private Cipher cipher(int mode, byte[] salt, byte[] iv, String aad) throws GeneralSecurityException {
			// PBKDF2 runs 65536 iterations for a 256-bit key on every call, so each encrypt or
			// decrypt pays for a full derivation.
			PBEKeySpec spec = new PBEKeySpec(secret, salt, 65536, 256);
			byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
			Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
			c.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
			// The associated data is connectionName/name, so a value decrypts only under the same
			// connection and value name; after a rename, decrypt fails and gives an absent secret.
			c.updateAAD(aad.getBytes(StandardCharsets.UTF_8));
			return c;
		}

		@Override
		public ReferencePair<?> encrypt(String name, TextSecret value, String connectionName) {
			byte[] salt = new byte[SALT];
			byte[] iv = new byte[IV];
			// A new salt and IV on each call mean the same password stored twice gives two
			// different texts.
			random.nextBytes(salt);
			random.nextBytes(iv);
			ByteBuffer plain = StandardCharsets.UTF_8.encode(CharBuffer.wrap(value.toCharArray()));
			try {
				// Only the first limit bytes of the encoder's buffer are content, hence the copy.
				// Example: an 8-character ASCII password gives 8 bytes of ciphertext plus a
				// 16-byte tag, 24 bytes; with salt and IV that is 52 bytes, or 72 Base64
				// characters.
				byte[] ct = cipher(Cipher.ENCRYPT_MODE, salt, iv, connectionName + "/" + name).doFinal(
						Arrays.copyOf(plain.array(), plain.limit()));
				byte[] all = ByteBuffer.allocate(SALT + IV + ct.length).put(salt).put(iv).put(ct).array();
				return new SecureReferencePair<char[]>(name, Base64.getEncoder().encodeToString(all).toCharArray());
			} catch (GeneralSecurityException e) {
				// A cipher failure returns null, the same result as having nothing to store.
				return null;
			}
		}

		@Override
		public TextSecret decrypt(SecureReferencePair<?> pair, String connectionName) {
			Object v = pair.getValue();
			if (v == null) {
				return Secrets.instance().of(null, false);
			}
			try {
				// Accepts the value as char[] or as any object's text, so both forms read the
				// same.
				byte[] all = Base64.getDecoder().decode(v instanceof char[] ? new String((char[]) v) : v.toString());
				// A decoded value shorter than 28 bytes makes copyOfRange throw
				// IllegalArgumentException, as bad Base64 does; both are caught below. The decoded
				// chars are then handed to the secret without a further copy.
				byte[] plain = cipher(Cipher.DECRYPT_MODE, Arrays.copyOfRange(all, 0, SALT),
						Arrays.copyOfRange(all, SALT, SALT + IV), connectionName + "/" + pair.getKey())
						.doFinal(Arrays.copyOfRange(all, SALT + IV, all.length));
				CharBuffer chars = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(plain));
				return Secrets.instance().of(Arrays.copyOf(chars.array(), chars.limit()), false);
			} catch (GeneralSecurityException | IllegalArgumentException e) {
				return Secrets.instance().of(null, false);
			}
		}
	}
}
