/*
 * Reports a handler's evaluation failure under resource.generator.evaluation. The reason is either
 * the first one derived from an SQLException or plain message text marked not translatable, which
 * is shown as given in every locale.
 */
package oracle.dbtools.rest.resource.generator.error;

import java.sql.SQLException;

import oracle.dbtools.common.Translatables;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.errors.UserDefinedResourceException;

/**
 * A handler failed while it was evaluated; answered as an error of the user-defined resource.
 */
public class ResourceGeneratorEvaluationException extends UserDefinedResourceException {
	private static final long serialVersionUID = 1L;

	public ResourceGeneratorEvaluationException(SQLException cause) {
		super(cause, Reason.reasons("resource.generator.evaluation", cause).iterator().next());
	}

	public ResourceGeneratorEvaluationException(String message) {
		super(Reason.reason("resource.generator.evaluation", Translatables.notTranslatable(message)));
	}
}
