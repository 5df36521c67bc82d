/*
 * Checked exception for a command word the command does not know; it carries only a message.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.exception;

/**
 * The command word is not one the command knows.
 */
public class InvalidCommandException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidCommandException(String message) {
		super(message);
	}
}
