/*
 * Holds a single request id unchanged; toString returns the bare id, so concatenating the context
 * into a log message prints just the id.
 */
package oracle.dbtools.http.errors;

/**
 * The id a request is traced by in logs and error responses, e.g. from its request id header.
 */
public final class RequestTracingContext {
	private final String requestId;

	public RequestTracingContext(String requestId) {
		this.requestId = requestId;
	}

	public String requestId() {
		return requestId;
	}

	@Override
	public String toString() {
		return requestId;
	}
}
