/*
 * Checked exception raised when a command's options class cannot be used; the two-argument form
 * keeps the underlying failure as its cause.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.exception;

/**
 * The options class of a command could not be used.
 */
public class CommandOptionsClassException extends Exception {
	private static final long serialVersionUID = 1L;

	public CommandOptionsClassException(String message) {
		super(message);
	}

	public CommandOptionsClassException(String message, Throwable cause) {
		super(message, cause);
	}
}
