/*
 * Throws when a required text argument is null or empty; text of only whitespace passes.
 */
package oracle.dbtools.common.validation;

/**
 * Argument checks.
 */
public final class IllegalArgumentChecker {
	private IllegalArgumentChecker() {
	}

	/**
	 * @throws IllegalArgumentException when the text is null or empty
	 */
	public static void ifNullOrEmptyThrowIAE(String text) {
		if (text == null || text.isEmpty()) {
			throw new IllegalArgumentException("A value is required");
		}
	}
}
