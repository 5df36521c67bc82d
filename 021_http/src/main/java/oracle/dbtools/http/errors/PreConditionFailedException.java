/*
 * Carries status 412 with its reasons, optionally with a cause; the reasons may come as varargs or
 * an Iterable.
 */
package oracle.dbtools.http.errors;

/**
 * Answered with HTTP 412.
 */
public class PreConditionFailedException extends ServletResponseException {
	private static final long serialVersionUID = 1L;

	public PreConditionFailedException(Reason... reasons) {
		super(412, TRACE, reasons);
	}

	public PreConditionFailedException(Throwable cause, Reason... reasons) {
		super(412, TRACE, cause, reasons);
	}

	public PreConditionFailedException(Throwable cause, Iterable<Reason> reasons) {
		super(412, TRACE, cause, reasons);
	}
}
