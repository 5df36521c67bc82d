/*
 * Looks up settings by name as strings, reads secrets through a separate call, and builds the
 * two-argument get on the one-argument one.
 */
package oracle.dbtools.plugin.api.conf;

/**
 * A set of named configuration values, with secrets kept apart from plain values.
 */
public interface Configuration {
	/**
	 * @param name the setting name
	 * @return the value, or <code>null</code> when the setting is absent
	 */
	String get(String name);

	/**
	 * @return the value, or <code>defaultValue</code> when the setting is absent
	 */
	default String get(String name, String defaultValue) {
		String value = get(name);
		// Only null falls back, so a value that is present, even an empty one, wins over the
		// default.
		return value == null ? defaultValue : value;
	}

	/**
	 * @return the secret stored under <code>name</code>, or <code>null</code>
	 */
	String getPassword(String name);

	Iterable<String> propertyNames();
}
