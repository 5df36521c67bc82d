/*
 * Checked exception for connection storage failures, made either from a message or from a wrapped
 * cause.
 */
package oracle.dbtools.connections;

/**
 * Connections could not be read, written or rebuilt.
 */
public class StorageException extends Exception {
	private static final long serialVersionUID = 1L;

	public StorageException(String message) {
		super(message);
	}

	public StorageException(Throwable cause) {
		super(cause);
	}
}
