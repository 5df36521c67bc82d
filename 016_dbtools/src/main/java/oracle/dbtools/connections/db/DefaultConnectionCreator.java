/*
 * Eagerly created singleton of the generic creator; it inherits all behaviour except isPath.
 */
package oracle.dbtools.connections.db;

/**
 * The creator for connections without a registered subtype: a JDBC URL ("customUrl"), a driver
 * class ("driver"), user, password and extra parameters.
 */
public class DefaultConnectionCreator extends AbstractConnectionCreator {
	private static final DefaultConnectionCreator INSTANCE = new DefaultConnectionCreator();

	public static DefaultConnectionCreator getInstance() {
		return INSTANCE;
	}

	/**
	 * No property counts as a file location, so every value is saved as given.
	 */
	@Override
	public boolean isPath(String propName) {
		return false;
	}
}
