/*
 * Carries an HTTP status, a log level and a list of reasons for a failure that ends a request.
 * Every constructor funnels into the Iterable one, which also builds the exception message from
 * the status and reasons. A Problem.Instance is adapted by converting its reasons and appending
 * its message as one more reason.
 */
package oracle.dbtools.http.errors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import oracle.dbtools.common.errors.Problem;

/**
 * A failure that is answered with an HTTP error status, e.g. 404. The level tells how the failure
 * is logged.
 */
public class ServletResponseException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/** logged for audit: an expected refusal */
	public static final Level AUDIT = Level.INFO;
	/** logged as a fault of the server */
	public static final Level SERVER_ERROR = Level.SEVERE;
	/** logged only when tracing */
	public static final Level TRACE = Level.FINEST;

	private final int status;
	/**
	 * Level and reasons are transient, so a deserialized copy has them null while the status
	 * survives.
	 */
	private final transient Level logLevel;
	private final transient List<Reason> reasons;

	public ServletResponseException(int status, Level logLevel, Throwable cause, Iterable<Reason> reasons) {
		// The message is built from the reasons argument because super must run before any field
		// is set; e.g. status 404 with two reasons gives "HTTP 404" followed by "; " and each
		// reason's text.
		super(message(status, reasons), cause);
		this.status = status;
		this.logLevel = logLevel;
		// Copies the reasons into a fresh unmodifiable list, so later changes to the caller's
		// iterable have no effect; a null iterable yields an empty list.
		List<Reason> list = new ArrayList<>();
		if (reasons != null) {
			reasons.forEach(list::add);
		}
		this.reasons = Collections.unmodifiableList(list);
	}

	public ServletResponseException(int status, Level logLevel, Throwable cause, Reason reason) {
		this(status, logLevel, cause, Collections.singletonList(reason));
	}

	public ServletResponseException(int status, Level logLevel, Throwable cause, Reason... reasons) {
		this(status, logLevel, cause, Arrays.asList(reasons));
	}

	public ServletResponseException(int status, Level logLevel, Reason... reasons) {
		this(status, logLevel, null, Arrays.asList(reasons));
	}

	public ServletResponseException(Problem.Instance problem) {
		this(problem.status(), problem.logLevel(), problem.cause(), reasons(problem));
	}

	private static List<Reason> reasons(Problem.Instance problem) {
		List<Reason> reasons = new ArrayList<>();
		for (oracle.dbtools.common.errors.Reason reason : problem.reasons()) {
			reasons.add(Reason.of(reason));
		}
		if (problem.message() != null) {
			// The problem's message becomes a last reason keyed by its numeric code as text, and
			// it answers with the same message whatever locale is asked for.
			reasons.add(Reason.reason(Integer.toString(problem.message().code()), locale -> problem.message().message()));
		}
		return reasons;
	}

	private static String message(int status, Iterable<Reason> reasons) {
		StringBuilder text = new StringBuilder("HTTP ").append(status);
		if (reasons != null) {
			for (Reason reason : reasons) {
				text.append("; ").append(reason);
			}
		}
		return text.toString();
	}

	/**
	 * @return the HTTP status of the response
	 */
	public int status() {
		return status;
	}

	public Level logLevel() {
		return logLevel;
	}

	public List<Reason> reasons() {
		return reasons;
	}
}
