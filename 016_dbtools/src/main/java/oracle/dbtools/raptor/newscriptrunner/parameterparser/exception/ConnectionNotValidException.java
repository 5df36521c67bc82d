/*
 * Checked exception signalling that a parameter check has no usable connection; it carries only a
 * message.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.exception;

/**
 * A parameter check needs a working connection.
 */
public class ConnectionNotValidException extends Exception {
	private static final long serialVersionUID = 1L;

	public ConnectionNotValidException(String message) {
		super(message);
	}
}
