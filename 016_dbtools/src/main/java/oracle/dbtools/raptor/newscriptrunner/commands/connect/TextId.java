/*
 * Wraps an option name, lower-cased once with the root locale, so ids compare and hash by name
 * without regard to case: "Echo" and "ECHO" give equal ids.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.connect;

import java.util.Locale;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;

/**
 * An option id given by its name (any case), for options defined at run time.
 */
public final class TextId implements Id {
	/**
	 * Always lower case; a null name makes the constructor throw a NullPointerException.
	 */
	private final String name;

	public TextId(String name) {
		this.name = name.toLowerCase(Locale.ROOT);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TextId && ((TextId) o).name.equals(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
