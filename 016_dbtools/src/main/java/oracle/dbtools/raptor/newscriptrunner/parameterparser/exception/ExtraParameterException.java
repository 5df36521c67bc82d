/*
 * Checked exception for a parameter the command does not accept; it carries only a message.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.exception;

/**
 * The command was given a parameter it does not take.
 */
public class ExtraParameterException extends Exception {
	private static final long serialVersionUID = 1L;

	public ExtraParameterException(String message) {
		super(message);
	}
}
