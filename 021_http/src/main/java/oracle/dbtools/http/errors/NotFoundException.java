/*
 * Carries status 404 with its reasons, optionally with a cause, with the reasons given as varargs
 * or an Iterable.
 */
package oracle.dbtools.http.errors;

/**
 * Answered with HTTP 404.
 */
public class NotFoundException extends ServletResponseException {
	private static final long serialVersionUID = 1L;

	public NotFoundException(Reason... reasons) {
		super(404, TRACE, reasons);
	}

	public NotFoundException(Throwable cause, Reason... reasons) {
		super(404, TRACE, cause, reasons);
	}

	public NotFoundException(Throwable cause, Iterable<Reason> reasons) {
		super(404, TRACE, cause, reasons);
	}
}
