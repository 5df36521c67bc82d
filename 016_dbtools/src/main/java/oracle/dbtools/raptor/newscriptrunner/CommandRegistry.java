/*
 * Process-wide, synchronized list of command classes, which ScriptRunner instantiates when it is
 * constructed.
 */
package oracle.dbtools.raptor.newscriptrunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The commands the script runner offers every statement to, in registration order.
 */
public final class CommandRegistry {
	private static final List<Class<? extends CommandListener>> LISTENERS = new ArrayList<Class<? extends CommandListener>>();

	private CommandRegistry() {
	}

	/** Registers a command class (once). */
	public static synchronized void addForAllStmtsListener(Class<? extends CommandListener> listener) {
		// A class already present is ignored, so a repeated registration keeps its first position.
		if (!LISTENERS.contains(listener)) {
			LISTENERS.add(listener);
		}
	}

	/** The registered command classes. */
	public static synchronized List<Class<? extends CommandListener>> getListeners() {
		// Returns a copy, so callers can iterate it without holding the lock.
		return new ArrayList<Class<? extends CommandListener>>(LISTENERS);
	}
}
