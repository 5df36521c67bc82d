/*
 * Signals that the database a request is mapped to cannot be used. It becomes a 503 response, with
 * the cause reported as a reason under "database".
 */
package oracle.dbtools.url.mapping;

import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.errors.ServletResponseException;

/**
 * The database a request is mapped to cannot be used; answered with HTTP 503.
 */
public class TargetNotAvailableException extends ServletResponseException {
	private static final long serialVersionUID = 1L;

	public TargetNotAvailableException(Throwable cause) {
		super(503, SERVER_ERROR, cause, Reason.reasons("database", cause));
	}
}
