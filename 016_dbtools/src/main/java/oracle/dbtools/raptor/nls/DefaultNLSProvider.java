/*
 * Holds accumulated NLS settings and applies them through initConnection. Subclasses override that
 * method to push the settings to the session.
 */
package oracle.dbtools.raptor.nls;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * NLS settings of a connection. The default one keeps the settings given; setting them on the
 * session is left to the database-specific providers.
 */
public class DefaultNLSProvider {
	protected final Connection conn;
	/**
	 * Insertion-ordered, so settings are reapplied in the order they were first given. A later
	 * value for the same key keeps its original position.
	 */
	protected final Map<String, String> defaults = new LinkedHashMap<String, String>();

	public DefaultNLSProvider(Connection conn) {
		this.conn = conn;
	}

	/** Prepares the session of the connection; nothing to do for a generic database. */
	public void initConnection() {
	}

	/** The decimal separator numbers are written with (of NLS_NUMERIC_CHARACTERS when set). */
	public char getDecimalSeparator() {
		String nc = defaults.get("NLS_NUMERIC_CHARACTERS");
		// Example: ",." gives ','. A missing or empty setting gives '.'.
		return nc != null && !nc.isEmpty() ? nc.charAt(0) : '.';
	}

	/** Takes NLS settings (e.g. NLS_DATE_FORMAT) and applies them. */
	public void updateDefaults(Map<String, String> settings) {
		defaults.putAll(settings);
		// The call dispatches to the subclass, and every update reapplies all accumulated
		// settings, not just the new ones.
		initConnection();
	}
}
