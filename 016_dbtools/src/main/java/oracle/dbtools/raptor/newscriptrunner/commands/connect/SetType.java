package oracle.dbtools.raptor.newscriptrunner.commands.connect;

/**
 * How a connection property can be configured (by a SET/SHOW command).
 * NONE properties can't be set/shown directly.
 * SETTABLE properties are values that can be set/shown for immediate use in a connection.
 * CONFIGURATION properties hold configuration values.
 */
public enum SetType {
	NONE,
	/**
	 * The SET and SHOW command parser accepts only SETTABLE properties.
	 */
	SETTABLE,
	CONFIGURATION;
}
