/*
 * Base class for script commands; the runner calls beginEvent on every offered listener, then
 * handleEvent on each in turn until one returns true, then endEvent on all of them.
 */
package oracle.dbtools.raptor.newscriptrunner;

import java.sql.Connection;

/**
 * A command of the script runner: offered every command; handleEvent returns true when it took
 * the command. beginEvent and endEvent run around the handling.
 */
public abstract class CommandListener {

	public abstract void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd);

	public abstract boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd);

	public abstract void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd);

	/** True when the first word of sql is one of aliases (any case). */
	protected boolean startsWithAlias(String sql, String[] aliases) {
		// For example, "  alias list" trims and splits into "alias" and the rest, so the alias
		// "ALIAS" matches; an empty sql gives an empty first word.
		String first = sql.trim().split("\\s+", 2)[0];
		for (String a : aliases) {
			if (a.equalsIgnoreCase(first)) {
				return true;
			}
		}
		return false;
	}
}
