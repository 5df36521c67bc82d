/*
 * Saves a DatabaseProvider through a StorageWrapper subclass backed by a JSON file, then reads it
 * back through new wrappers. JdbcConnections builds its Secrets from an optional key. A wrapper
 * opened with the same key recovers the password, and one opened with another key gets none. With
 * no key, the password is left out of the file. The generic connection creator is registered
 * before providers are built, so a provider that is read back can open a JDBC connection to an
 * in-memory H2 database.
 */
package oracle.dbtools.connections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;

import org.junit.Test;

import oracle.dbtools.connections.db.DatabaseProvider;
import oracle.dbtools.connections.db.DefaultConnectionCreator;
import oracle.dbtools.core.secrets.Secrets;
import oracle.dbtools.core.secrets.TextSecret;

public class ConnectionStorageTest {

	/**
	 * Storage of type jdbc at the given file; a null key is passed on to Secrets as a null char
	 * array.
	 */
	static class JdbcConnections extends StorageWrapper {
		JdbcConnections(Path file, String key) throws StorageException {
			super(Location.of(file), Secrets.instance().of(key == null ? null : key.toCharArray(), true));
		}

		@Override
		protected String getType() {
			return "jdbc";
		}
	}

	@Test
	public void savedConnectionComesBackWithItsEncryptedPasswordAndConnects() throws Exception {
		Path file = Files.createTempDirectory("conns").resolve("connections.json");
		DatabaseProvider.registerConnectionCreator("generic", DefaultConnectionCreator.getInstance());
		JdbcConnections store = new JdbcConnections(file, "k3y");
		// The provider is tied to the store's worker, and its properties name the generic subtype,
		// a custom H2 URL, the driver class and credentials.
		DatabaseProvider dp = DatabaseProvider.builder("h2", DatabaseProvider.builder("h2").build())
				.worker(store.getWorker()).property("subtype", "generic").property("customUrl", "jdbc:h2:mem:conns")
				.property("driver", "org.h2.Driver").property("user", "sa").property("password", "s3cret").build();
		store.<DatabaseProvider>getStorage().put("h2", dp);
		// The saved file must not contain the plain password, so it is stored in some other form.
		assertFalse(new String(Files.readAllBytes(file)).contains("s3cret"));

		DatabaseProvider back = new JdbcConnections(file, "k3y").<DatabaseProvider>getStorage().get("h2");
		// A provider read through a new wrapper with the same key equals the one saved.
		assertEquals(dp, back);
		try (Connection c = back.getConnection()) {
			assertEquals("jdbc:h2:mem:conns", c.getMetaData().getURL());
		}
		// With a different key the entry still loads, but its password property comes back null.
		DatabaseProvider wrongKey = new JdbcConnections(file, "other").<DatabaseProvider>getStorage().get("h2");
		assertNull(wrongKey.getProperty("password"));
	}

	@Test
	public void withoutAKeyPasswordsAreNotSavedAndRemoveDeletes() throws Exception {
		Path file = Files.createTempDirectory("conns").resolve("connections.json");
		JdbcConnections store = new JdbcConnections(file, null);
		store.<DatabaseProvider>getStorage().put("x", DatabaseProvider.builder("x").worker(store.getWorker())
				.property("customUrl", "jdbc:h2:mem:x").property("password", "pw").build());
		// With no key, the word password appears nowhere in the file, so not even an empty entry
		// is written.
		assertFalse(new String(Files.readAllBytes(file)).contains("password"));
		Storage<DatabaseProvider> again = new JdbcConnections(file, null).getStorage();
		assertEquals("[x]", again.getNames().toString());
		// remove returns true for a stored name, and a new wrapper then lists no names, so the
		// removal is saved to the file.
		assertTrue(again.remove("x"));
		assertEquals("[]", new JdbcConnections(file, null).getStorage().getNames().toString());
	}
}
