/*
 * Fixes the status of a ServletResponseException at 503, while the caller picks the log level, the
 * cause and the reasons.
 */
package oracle.dbtools.http.errors;

import java.util.logging.Level;

/**
 * Answered with HTTP 503: the service cannot serve the request now, e.g. no database connection.
 */
public class ServiceUnavailableException extends ServletResponseException {
	private static final long serialVersionUID = 1L;

	public ServiceUnavailableException(Level logLevel, Throwable cause, Reason... reasons) {
		super(503, logLevel, cause, reasons);
	}
}
