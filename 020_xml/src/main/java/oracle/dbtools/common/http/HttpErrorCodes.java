/*
 * Holds the numeric HTTP status codes for not found and internal server error as constants, in a
 * class that cannot be instantiated.
 */
package oracle.dbtools.common.http;

/**
 * HTTP error status codes.
 */
public final class HttpErrorCodes {
	private HttpErrorCodes() {
	}

	public static final int NOT_FOUND = 404;
	public static final int INTERNAL_SERVER_ERROR = 500;
}
