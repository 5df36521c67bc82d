/*
 * Hands back the given connection details for standalone prompting. get3Fields returns the input
 * unchanged only when a jline property is set, this is not a retry, and name, password and
 * database are all present. In every other case it returns null.
 */
package oracle.dbtools.raptor.newscriptrunner.handlers;

import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.raptor.newscriptrunner.ConnectionDetails;
import oracle.dbtools.raptor.newscriptrunner.IGetPromptedConnectFieldsProvider;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class StandAlonePromptedConnectFieldsProvider implements IGetPromptedConnectFieldsProvider {

	boolean ctrld = false;
	
	@Override
	public ConnectionDetails get3Fields(ScriptRunnerContext scriptRunnerContext, ConnectionDetails inCd, boolean isRetry) {
		ConnectionDetails retCd = null;
		String connectName = inCd.getConnectName();
		TextSecret connectPassword = inCd.getConnectPassword();
		String connectDB = inCd.getConnectDB();
		// Without a jline console, nothing is returned.
		if (scriptRunnerContext.getProperty("script.runner.jline") == null) {
			return null;
		}
			ctrld = false;
			// A retry, or any null or empty field, takes the empty branch and falls through to
			// null.
			if (isRetry || connectName == null || "".equals(connectName) || connectPassword == null || !connectPassword.isPresent() || connectDB == null || "".equals(connectDB)) {
			} else {
				return inCd;
			}
		return null;
	}
}
