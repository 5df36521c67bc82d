/*
 * Encodes bytes as standard Base64 text with padding and no line breaks.
 */
package oracle.dbtools.common.util;

/**
 * Base64 text of bytes.
 */
public final class Base64 {
	private Base64() {
	}

	public static String byteArrayToBase64(byte[] bytes) {
		return java.util.Base64.getEncoder().encodeToString(bytes);
	}
}
