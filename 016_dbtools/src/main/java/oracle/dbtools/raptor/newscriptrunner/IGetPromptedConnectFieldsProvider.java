/*
 * Single-method callback returning completed ConnectionDetails, so the connect code can plug in
 * any way of asking.
 */
package oracle.dbtools.raptor.newscriptrunner;

/**
 * Asks the user for the user name, password and database a CONNECT lacks; null when the user
 * gives up (or nobody can be asked).
 */
public interface IGetPromptedConnectFieldsProvider {
	ConnectionDetails get3Fields(ScriptRunnerContext ctx, ConnectionDetails details, boolean isRetry);
}
