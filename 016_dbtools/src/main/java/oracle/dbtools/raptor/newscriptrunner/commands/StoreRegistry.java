/*
 * Formats one STORE SET line from a setting's name and value.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

/**
 * Builds the lines STORE SET writes.
 */
public final class StoreRegistry {

	private StoreRegistry() {
	}

	/** "set NAME VALUE" (the name trimmed). */
	public static String getCommand(String name, String value) {
		// Only the name is trimmed, so (" pagesize ", "50") gives "set pagesize 50".
		return "set " + name.trim() + " " + value;
	}
}
