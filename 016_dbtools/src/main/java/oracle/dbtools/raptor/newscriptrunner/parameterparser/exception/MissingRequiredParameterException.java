/*
 * Checked exception reporting that a required parameter was left out; it carries only a message.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.exception;

/**
 * A required parameter was not given.
 */
public class MissingRequiredParameterException extends Exception {
	private static final long serialVersionUID = 1L;

	public MissingRequiredParameterException(String message) {
		super(message);
	}
}
