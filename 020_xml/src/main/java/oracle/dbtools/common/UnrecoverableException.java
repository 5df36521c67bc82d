/*
 * Unchecked wrapper made only through unrecoverable(), taking its message from the cause; a null
 * cause throws NullPointerException while it is built.
 */
package oracle.dbtools.common;

/**
 * A failure the program cannot go on after, e.g. a document that cannot be parsed.
 */
public class UnrecoverableException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private UnrecoverableException(Throwable cause) {
		super(cause.getMessage(), cause);
	}

	public static UnrecoverableException unrecoverable(Throwable cause) {
		return new UnrecoverableException(cause);
	}
}
