package oracle.dbtools.db;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectorType;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.PropertyValues;

/**
 * Interface for a bridge to the connection store.
 */
public interface ConnectionStoreBridge {

	ConnectionSaveHandler createSaveHandler(ScriptRunnerContext ctx, PropertyValues values, ConnectorType type);

	void addConnection(ConnectionDetails details);

	boolean removeConnection(String connName);

	/**
	 * Fallback when no bridge is registered: it uses the default save handler, ignores additions
	 * and reports every removal as successful.
	 */
	ConnectionStoreBridge DEFAULT = new ConnectionStoreBridge() {

		@Override
		public ConnectionSaveHandler createSaveHandler(ScriptRunnerContext ctx, PropertyValues values,
				ConnectorType type) {
			return ConnectionSaveHandler.createDefaultHandler(values);
		}

		@Override
		public void addConnection(ConnectionDetails details) {
		}

		@Override
		public boolean removeConnection(String connName) {
			return true;
		}
	};

	/**
	 * Resolve bridge to the connection store.
	 * 
	 * @param ctx context to resolve from.
	 * @return bridge to use.
	 */
	static ConnectionStoreBridge getBridge(ScriptRunnerContext ctx) {
		// The property must hold a ConnectionStoreBridge or the cast throws ClassCastException. An
		// unset property gives DEFAULT.
		ConnectionStoreBridge localBridge = (ConnectionStoreBridge) ctx.getProperty("cli.conn.resolver"); //$NON-NLS-1$
		return localBridge != null ? localBridge : DEFAULT;
	}
}
