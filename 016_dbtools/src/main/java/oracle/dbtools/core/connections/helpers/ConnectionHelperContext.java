/*
 * Immutable pair of the definition a helper works from and the logger for its messages, made only
 * through of.
 */
package oracle.dbtools.core.connections.helpers;

import oracle.dbtools.core.connections.storage.ConnectionDefinition;
import oracle.dbtools.core.util.MessageLogger;

/**
 * What a connection helper works from: the saved definition and where to report.
 */
public final class ConnectionHelperContext {
	private final ConnectionDefinition definition;
	private final MessageLogger logger;

	private ConnectionHelperContext(ConnectionDefinition definition, MessageLogger logger) {
		this.definition = definition;
		this.logger = logger;
	}

	/**
	 * Both arguments are stored as given, without checks; either may be null.
	 */
	public static ConnectionHelperContext of(ConnectionDefinition definition, MessageLogger logger) {
		return new ConnectionHelperContext(definition, logger);
	}

	public ConnectionDefinition getDefinition() {
		return definition;
	}

	public MessageLogger getLogger() {
		return logger;
	}
}
