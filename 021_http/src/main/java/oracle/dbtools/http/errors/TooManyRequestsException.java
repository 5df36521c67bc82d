/*
 * Fixes the status at 429 and the log level at AUDIT, so throttled requests are logged at INFO as
 * expected refusals; only the cause and reasons vary.
 */
package oracle.dbtools.http.errors;

/**
 * Answered with HTTP 429.
 */
public class TooManyRequestsException extends ServletResponseException {
	private static final long serialVersionUID = 1L;

	public TooManyRequestsException(Reason... reasons) {
		super(429, AUDIT, reasons);
	}

	public TooManyRequestsException(Throwable cause, Reason... reasons) {
		super(429, AUDIT, cause, reasons);
	}

	public TooManyRequestsException(Throwable cause, Iterable<Reason> reasons) {
		super(429, AUDIT, cause, reasons);
	}
}
