/*
 * Keeps one process-wide set of secret strings. Masking text replaces every occurrence of each of
 * them with a fixed mask.
 */
package oracle.dbtools.common.secrets;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The secrets typed in this process, such as passwords. Text shown to the user has them masked.
 */
public final class Secrets {
	private static final Secrets INSTANCE = new Secrets();
	private static final String MASK = "********";

	/**
	 * A concurrent set lets one thread add secrets while another masks text.
	 */
	private final Set<String> secrets = ConcurrentHashMap.newKeySet();

	private Secrets() {
	}

	public static Secrets getInstance() {
		return INSTANCE;
	}

	/**
	 * Records a secret, so that it is masked from now on.
	 */
	public String add(String secret) {
		// Null and empty strings are not recorded. The argument is returned unchanged so a call
		// can wrap a value inline.
		if (secret != null && !secret.isEmpty()) {
			secrets.add(secret);
		}
		return secret;
	}

	/**
	 * @return the text with every known secret replaced by a mask
	 */
	public String mask(String text) {
		if (text == null) {
			return null;
		}
		String masked = text;
		for (String secret : secrets) {
			// Each secret is replaced everywhere it occurs, one secret after another.
			masked = masked.replace(secret, MASK);
		}
		return masked;
	}
}
