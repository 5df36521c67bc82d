package oracle.dbtools.db;

import java.sql.Connection;
import java.util.Map;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.ConnectionProperty;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.FlagValue;
import oracle.dbtools.raptor.newscriptrunner.commands.connect.PropertyValues;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.NameProperty;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.ReplaceFlag;
import oracle.dbtools.raptor.newscriptrunner.commands.connector.SavePasswordFlag;

/**
 * Interface for handling connection store bridge calls.
 */
public interface ConnectionSaveHandler {

	/**
	 * Validate the connection properties.
	 * 
	 * @param values properties received.
	 * @param props validated properties.
	 */
	void validateProperties(PropertyValues values, Map<ConnectionProperty, String> props);

	/**
	 * Save the connection details.
	 * 
	 * @param props connection details.
	 * @param conn connection.
	 */
	void saveConnectionDetails(PropertyValues props, Connection conn);

	/**
	 * Resolve {@code name} from the supplied properties.
	 * 
	 * @param props properties to analyze.
	 * @return connection name.
	 */
	static String getName(PropertyValues props) {
		// The constructor treats a null name as the non-saving case.
		return props.getValueOf(NameProperty.SAVE);
	}

	/**
	 * 'savepwd' flag handling.
	 * 
	 * @param props properties to analyze.
	 * @return <code>true</code> if savepwd flag occurs.
	 */
	static boolean savePwd(PropertyValues props) {
		// True only when the value equals FlagValue.PRESENT. An absent flag or any other value
		// gives false.
		return FlagValue.PRESENT.equals(props.getValueOf(SavePasswordFlag.SAVEPWD));
	}

	/**
	 * 'replace' flag handling.
	 * 
	 * @param props properties to analyze.
	 * @return <code>true</code> if replace flag occurs.
	 */
	static boolean replace(PropertyValues props) {
		return FlagValue.PRESENT.equals(props.getValueOf(ReplaceFlag.REPLACE));
	}

	/**
	 * Create a handler.
	 * 
	 * @param props properties to capture from.
	 * @return default handler.
	 */
	static ConnectionSaveHandler createDefaultHandler(PropertyValues props) {
		// Name and flags are captured once, so later changes to props do not affect the handler.
		return new DefaultSaveHandler(getName(props), replace(props), savePwd(props));
	}

	/**
	 * Default handler.
	 */
	static class DefaultSaveHandler implements ConnectionSaveHandler {
		private final String name;
		private final boolean replace;
		/**
		 * True when the savepwd flag was given.
		 */
		private final boolean nowpd;

		/**
		 * Create a default handler.
		 * 
		 * @param name name to save the connection or {@code null} for non-saving case.
		 * @param replace <code>true</code> if existing connection should be overwritten.
		 * @param nopwd <code>true</code> if the savepwd flag was given.
		 */
		DefaultSaveHandler(String name, boolean replace, boolean nopwd) {
			this.name = name;
			this.replace = replace;
			this.nowpd = nopwd;
		}

		@Override
		public void validateProperties(PropertyValues values, Map<ConnectionProperty, String> props) {
			// The default handler cannot save. Any name yields the unsupported-connector error,
			// and the flags are then not checked.
			if (this.name != null) {
				props.put(ConnectionProperty.ERROR_MESSAGE, Messages.getString("ConnectionSaveHandler.UNSUPPORTED_CONNECTOR")); //$NON-NLS-1$
			} else {
				// Without a name, savepwd and replace are each invalid. Their messages are joined,
				// and props is left untouched when neither flag is present.
				StringBuilder sb = new StringBuilder();
				if (nowpd) {
					sb.append(Messages.getString("ConnectionSaveHandler.INVALID_SAVEPWD_OPTION")); //$NON-NLS-1$
				}
				if (replace) {
					// The newline goes only between two messages, never before the first.
					if (sb.length() > 0) {
						sb.append("\n"); //$NON-NLS-1$
					}
					sb.append(Messages.getString("ConnectionSaveHandler.INVALID_REPLACE_OPTION")); //$NON-NLS-1$
				}
				if (sb.length() > 0) {
					props.put(ConnectionProperty.ERROR_MESSAGE, sb.toString());
				}
			}
		}

		@Override
		public void saveConnectionDetails(PropertyValues values, Connection conn) {
		}
	}
}
