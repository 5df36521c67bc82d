/*
 * One token of JSON text. Its type says which accessor carries data: stringValue for strings and
 * numbers, propertyName for names, and neither for structural tokens or literals.
 */
package oracle.dbtools.plugin.api.json;

/**
 * One token of a JSON text.
 */
public interface JSONToken {
	enum Type {
		START_OBJECT, END_OBJECT, START_ARRAY, END_ARRAY, PROPERTY_NAME, STRING, NUMBER, TRUE, FALSE, NULL
	}

	Type type();

	/**
	 * @return the text of a string or number token, <code>null</code> for other tokens
	 */
	String stringValue();

	/**
	 * @return the name of a property name token, <code>null</code> for other tokens
	 */
	String propertyName();
}
