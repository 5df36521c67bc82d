/*
 * Answers status 400 with every reason derived from the SQLException under resource.generator, not
 * only the first, and passes TRACE on to the parent.
 */
package oracle.dbtools.rest.resource.generator.error;

import java.sql.SQLException;

import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.errors.ServletResponseException;

/**
 * A handler refused what the request asked; answered with HTTP 400.
 */
public class ResourceGeneratorBadRequestException extends ServletResponseException {
	private static final long serialVersionUID = 1L;

	public ResourceGeneratorBadRequestException(SQLException cause) {
		super(400, TRACE, cause, Reason.reasons("resource.generator", cause));
	}
}
