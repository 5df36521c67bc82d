/*
 * Each option, parameter or variable value passes through one call. Parser stores the returned
 * object under the option's id.
 */
package oracle.dbtools.raptor.newscriptrunner.util.parser;

import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.TransformContext;

/**
 * Turns the text given for an option, parameter or grammar variable into its value.
 */
public interface Transformer {
	/**
	 * context is the one TransformContext shared by the whole parse.
	 */
	Object transform(String rawValue, TransformContext context, Environment environment);
}
