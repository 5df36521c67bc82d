/*
 * Checked exception with just a message, raised when input cannot be parsed or read.
 */
package oracle.dbtools.data.readservice;

/**
 * The input does not have the form the read parameters describe.
 */
public class DataFormatException extends Exception {
	private static final long serialVersionUID = 1L;

	public DataFormatException(String message) {
		super(message);
	}
}
