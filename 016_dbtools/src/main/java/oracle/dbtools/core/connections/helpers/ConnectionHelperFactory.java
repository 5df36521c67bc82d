/*
 * Static entry points for getting a ConnectionHelper.
 */
package oracle.dbtools.core.connections.helpers;

/**
 * Gives the helper for a saved connection, or one for connections without a definition.
 */
public final class ConnectionHelperFactory {

	private ConnectionHelperFactory() {
	}

	public static ConnectionHelper findHelper(ConnectionHelperContext context) {
		// Always a plain ConnectionHelper over the context's definition; a null definition makes
		// it behave like the fallback helper.
		return new ConnectionHelper(context.getDefinition());
	}

	/** A helper without a definition: it adds nothing to the connect details. */
	public static ConnectionHelper createFallbackHelper() {
		return new ConnectionHelper(null);
	}
}
