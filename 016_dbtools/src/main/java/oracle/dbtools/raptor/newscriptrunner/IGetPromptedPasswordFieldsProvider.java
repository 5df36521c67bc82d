/*
 * Single-method callback that returns both entries as a Pair, so the caller can check that they
 * match.
 */
package oracle.dbtools.raptor.newscriptrunner;

import oracle.dbtools.util.Pair;

/**
 * Asks for a new password (and its confirmation) when the old one expired: (new, confirmation),
 * or null.
 */
public interface IGetPromptedPasswordFieldsProvider {
	Pair<String, String> passwordGetPassword(ScriptRunnerContext ctx, String prompt, String user);
}
