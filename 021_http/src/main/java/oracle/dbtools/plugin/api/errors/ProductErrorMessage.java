package oracle.dbtools.plugin.api.errors;

/**
 * A numbered product error message, with its cause text.
 */
public interface ProductErrorMessage {
	/**
	 * @return the error's number, e.g. 25002
	 */
	int code();

	/**
	 * @return the message, with its arguments filled in
	 */
	String message();
}
