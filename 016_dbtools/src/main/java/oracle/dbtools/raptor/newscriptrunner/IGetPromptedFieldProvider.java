/*
 * Single-method callback, so the code that needs a value does not depend on how input is read.
 */
package oracle.dbtools.raptor.newscriptrunner;

/**
 * Asks the user for a value (substitution variables, ARGUMENT PROMPT); hidden input when secret.
 */
public interface IGetPromptedFieldProvider {
	String getPromptedField(ScriptRunnerContext ctx, String prompt, boolean secret);
}
