/*
 * Checked exception raised when a command's help class cannot be used; the two-argument form keeps
 * the underlying failure as its cause.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.exception;

/**
 * The help class of a command could not be used.
 */
public class CommandHelpClassException extends Exception {
	private static final long serialVersionUID = 1L;

	public CommandHelpClassException(String message) {
		super(message);
	}

	public CommandHelpClassException(String message, Throwable cause) {
		super(message, cause);
	}
}
