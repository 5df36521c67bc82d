/*
 * An immutable holder for one bind variable: fields are set once by the constructor and have no
 * setters.
 */
package oracle.dbtools.raptor.query;

/**
 * A bind variable of a query: name, prompt tooltip and value.
 */
public class Bind {
	private String name;
	private String tooltip;
	private String value;

	public Bind(String name, String tooltip, String value) {
		this.name = name;
		this.tooltip = tooltip;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getTooltip() {
		return tooltip;
	}

	public String getValue() {
		return value;
	}
}
