/*
 * Exception thrown for a required form field that is absent, keeping the field's name for callers.
 */
package oracle.dbtools.common.util;

import java.util.logging.Level;

import oracle.dbtools.common.Translatables;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.errors.ServletResponseException;

/**
 * A required form field is missing; answered with HTTP 400 as an OAuth <code>invalid_request</code>.
 */
public class MissingFormFieldException extends ServletResponseException {
	private static final long serialVersionUID = 1L;

	private final String field;

	public MissingFormFieldException(String field) {
		// The message names the field and is not translated; FINEST is passed as the level.
		super(400, Level.FINEST, Reason.reason("invalid_request", Translatables.notTranslatable("The field " + field + " is required")));
		this.field = field;
	}

	public String missingField() {
		return field;
	}
}
