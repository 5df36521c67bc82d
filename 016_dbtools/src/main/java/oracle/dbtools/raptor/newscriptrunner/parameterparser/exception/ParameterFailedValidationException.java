/*
 * Checked exception for a parameter value that failed its check.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.exception;

/**
 * A parameter value failed its check.
 */
public class ParameterFailedValidationException extends Exception {
	private static final long serialVersionUID = 1L;

	public ParameterFailedValidationException(String message) {
		super(message);
	}

	public ParameterFailedValidationException(String parameter, Throwable cause) {
		// The message is built as "name: cause message", for example "schema: bad value", and the
		// cause is kept.
		super(parameter + ": " + cause.getMessage(), cause);
	}
}
