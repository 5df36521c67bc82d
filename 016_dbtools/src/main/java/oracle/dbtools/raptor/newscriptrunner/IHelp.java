/*
 * Help contract for commands. The two default getHelp methods are defined in terms of each other,
 * so an implementation must override at least one of them to avoid endless recursion.
 */
package oracle.dbtools.raptor.newscriptrunner;

import java.util.Optional;

/**
 * A command with help text: the command word, whether it is a SQL*Plus command, and its help - as
 * one text, or as pages by path (a command implements one of the two).
 */
public interface IHelp {
	String getCommand();

	boolean isSqlPlus();

	/** The help text (by default the command's main page). */
	default String getHelp() {
		ScriptRunnerContext ctx = ScriptRunnerContext.getCurrentContext();
		// Uses the thread's current context, or a fresh one when none is set, and asks for the
		// page named by the upper-cased command word; an empty Optional gives "".
		return getHelp(ctx != null ? ctx : new ScriptRunnerContext(), getCommand().toUpperCase()).orElse("");
	}

	/** The help page at a path such as "ALIAS" or "ALIAS/LIST" (by default the help text). */
	default Optional<String> getHelp(ScriptRunnerContext ctx, String pagePath) {
		// By default only the page whose path equals the command word, in any case, exists; for
		// example, "ALIAS/LIST" gives an empty Optional.
		return pagePath.equalsIgnoreCase(getCommand()) ? Optional.ofNullable(getHelp()) : Optional.empty();
	}
}
