/*
 * Carries status 500 with its reasons. The three constructors differ only in whether a cause is
 * given and whether the reasons come as varargs or an Iterable.
 */
package oracle.dbtools.http.errors;

/**
 * Answered with HTTP 500.
 */
public class InternalServerException extends ServletResponseException {
	private static final long serialVersionUID = 1L;

	public InternalServerException(Reason... reasons) {
		super(500, SERVER_ERROR, reasons);
	}

	public InternalServerException(Throwable cause, Reason... reasons) {
		super(500, SERVER_ERROR, cause, reasons);
	}

	public InternalServerException(Throwable cause, Iterable<Reason> reasons) {
		super(500, SERVER_ERROR, cause, reasons);
	}
}
