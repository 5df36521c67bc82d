/*
 * Exercises LocalConfiguration against a temporary configuration folder. Settings written through
 * one instance go to global/settings.xml and are seen by a freshly created instance. A legacy
 * defaults.xml at the folder root can be read, but edits go only to the global file. A pool
 * configuration built from a wallet written by Wallets returns the stored password. Each test
 * creates new instances after writing, so the assertions check what a new read finds.
 */
package oracle.dbtools.conf.fs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.conf.wallets.Wallets;
import oracle.dbtools.plugin.api.logging.Log;

public class LocalConfigurationTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Log log = Log.logger(LocalConfigurationTest.class.getName());

	@Test
	public void setWritesGlobalSettingsAndANewReadSeesIt() throws Exception {
		Path conf = tmp.getRoot().toPath();
		LocalConfiguration empty = new LocalConfiguration(log, conf);
		// A fresh folder has no settings, so any key reads as null.
		assertNull(empty.get("standalone.http.port"));

		empty.set("standalone.http.port", "8086");
		empty.set("db.hostname", "localhost");
		// The removal goes through a separate instance, so it works on what that instance read,
		// including both keys set through empty.
		new LocalConfiguration(log, conf).remove("db.hostname");

		assertTrue(Files.exists(conf.resolve("global/settings.xml")));
		LocalConfiguration read = new LocalConfiguration(log, conf);
		assertEquals("8086", read.get("standalone.http.port"));
		assertNull(read.get("db.hostname"));
	}

	@Test
	public void legacyDefaultsAreReadButEditsGoToGlobalSettings() throws Exception {
		Path conf = tmp.getRoot().toPath();
		Files.writeString(conf.resolve("defaults.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n"
				+ "<properties><entry key=\"jdbc.MaxLimit\">20</entry></properties>\n");
		LocalConfiguration legacy = new LocalConfiguration(log, conf);
		assertEquals("20", legacy.get("jdbc.MaxLimit"));

		legacy.set("jdbc.InitialLimit", "5");
		assertTrue(Files.exists(conf.resolve("global/settings.xml")));
		LocalConfiguration global = new LocalConfiguration(log, conf);
		assertEquals("5", global.get("jdbc.InitialLimit"));
		assertNull(global.get("jdbc.MaxLimit"));
	}

	@Test
	public void walletsStoreAPoolSecretAndReadItBack() throws Exception {
		Path conf = tmp.newFolder("conf").toPath();
		Path pool = conf.resolve("databases/db1");
		// Wallets rooted at the configuration folder; the second argument is null here.
		Wallets wallets = new Wallets(conf, null);
		wallets.write(pool, Wallet.builder().add("db.password", "s3cret").build());

		Wallet read = wallets.read(pool);
		// The wallet is written as wallet/cwallet.sso under the pool folder.
		assertTrue(Files.exists(pool.resolve("wallet/cwallet.sso")));
		LocalConfiguration withWallet = new LocalConfiguration(log, pool, read, Collections.emptyMap());
		assertEquals("s3cret", withWallet.getPassword("db.password"));
		// A configuration built with a wallet reports conf.use.global.wallet as true.
		assertEquals("true", withWallet.get("conf.use.global.wallet"));
		// Reading from a folder that holds no wallet gives null rather than throwing.
		assertNull(wallets.read(tmp.newFolder("elsewhere").toPath()));
	}
}
