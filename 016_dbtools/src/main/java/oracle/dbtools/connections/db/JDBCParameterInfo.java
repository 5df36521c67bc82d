/*
 * Immutable snapshot of one DriverPropertyInfo, taken at construction, so later reassignment of
 * that object's fields does not show here.
 */
package oracle.dbtools.connections.db;

import java.sql.DriverPropertyInfo;

/**
 * A connection parameter a JDBC driver accepts.
 */
public class JDBCParameterInfo {
	private final String name;
	private final String description;
	private final boolean required;
	private final String value;
	private final String[] choices;

	public JDBCParameterInfo(DriverPropertyInfo info) {
		this.name = info.name;
		this.description = info.description;
		this.required = info.required;
		this.value = info.value;
		// The choices array itself is kept and returned by getChoices, so it is shared with the
		// DriverPropertyInfo.
		this.choices = info.choices;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public boolean isRequired() {
		return required;
	}

	public String getValue() {
		return value;
	}

	public String[] getChoices() {
		return choices;
	}
}
