/*
 * Callback a tool installs through DatabaseProviderHelper to handle passwords that were not saved;
 * promptForPassword returns a Connection for the provider.
 */
package oracle.dbtools.connections.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Asks the user for a password that is not saved, and may keep it for the session.
 */
public interface PasswordPrompter {
	/** Keeps the unsaved secrets of the provider for later connections. */
	void cache(DatabaseProvider provider);

	/** Forgets what was kept for the provider. */
	void disconnect(DatabaseProvider provider);

	Connection promptForPassword(DatabaseProvider provider) throws SQLException;
}
