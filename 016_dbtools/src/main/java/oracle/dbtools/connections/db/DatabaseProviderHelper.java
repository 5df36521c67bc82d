/*
 * Holds process-wide, replaceable settings in static fields: a logger, the default encryption
 * worker and the password prompter. The worker and prompter getters return null until a setter has
 * run.
 */
package oracle.dbtools.connections.db;

import java.util.logging.Logger;

import oracle.dbtools.connections.security.ReferenceWorker;

/**
 * Process-wide settings of database connections: the worker that encrypts secrets when a provider
 * has none (none by default: secrets are then not saved), and the password prompter (none by
 * default).
 */
public final class DatabaseProviderHelper {
	private static final Logger LOGGER = Logger.getLogger("oracle.dbtools.connections.db");
	/**
	 * Volatile, so a worker or prompter set in one thread is seen by others; setters replace the
	 * value without any other locking.
	 */
	private static volatile ReferenceWorker<?> defaultWorker;
	private static volatile PasswordPrompter passwordPrompter;

	private DatabaseProviderHelper() {
	}

	public static Logger getLogger() {
		return LOGGER;
	}

	public static ReferenceWorker<?> getDefaultWorker() {
		return defaultWorker;
	}

	public static void setDefaultWorker(ReferenceWorker<?> worker) {
		defaultWorker = worker;
	}

	public static PasswordPrompter getPasswordPrompter() {
		return passwordPrompter;
	}

	public static void setPasswordPrompter(PasswordPrompter prompter) {
		passwordPrompter = prompter;
	}
}
