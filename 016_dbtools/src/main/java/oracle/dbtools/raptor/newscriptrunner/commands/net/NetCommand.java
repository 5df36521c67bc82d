/*
 * Holds the static entry of the NET command that records connect string aliases in the shared
 * NetEntries store.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.net;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * NET: named connect strings (aliases) of the session.
 */
public final class NetCommand {

	private NetCommand() {
	}

	/**
	 * Defines name as an alias of the connect string; an existing alias is replaced only when
	 * overwrite is "ON" (or force).
	 */
	public static void add(ScriptRunnerContext ctx, String overwrite, String name, String connectString, boolean force) {
		NetEntries entries = NetEntries.getInstance();
		// Writes when the alias is new, when force is set, or when overwrite is "ON" in any case;
		// otherwise the old connect string stays and nothing is reported.
		if (entries.get(name) == null || force || "ON".equalsIgnoreCase(overwrite)) {
			entries.put(name, connectString);
		}
	}
}
