/*
 * Checks where TNS names come from and how tnsnames files are parsed. Tns is built over a
 * SystemContext that supplies the environment map, the system properties and the file system, so
 * each test sets TNS_ADMIN, oracle.net.tns_admin and user.home without touching the real process.
 * folder() gives the chosen directory, and read() parses its tnsnames file or returns null when
 * there is no folder. The TNSHelper tests parse files and readers directly, covering include
 * cycles, alias lists and references, and the lookup of a tnsnames file in user.home.
 */
package oracle.dbtools.raptor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

import oracle.dbtools.core.system.SystemContext;
import oracle.dbtools.jdbc.tns.TNSNames;

public class TnsTest {

	@Test
	public void readsTheTnsnamesFileTnsAdminNames() throws Exception {
		Path dir = Files.createTempDirectory("tns");
		Files.write(dir.resolve("tnsnames.ora"),
				"ORCL = (DESCRIPTION = (ADDRESS = (PROTOCOL = TCP)(HOST = h)(PORT = 1521))\n  (CONNECT_DATA = (SERVICE_NAME = orcl)))\n".getBytes());
		Properties props = new Properties();
		// user.home is set to an empty temporary directory so the home folder holds no tnsnames
		// file of its own.
		props.setProperty("user.home", Files.createTempDirectory("home").toString());
		Tns tns = Tns.builder()
				.systemContext(new SystemContext(Collections.singletonMap("TNS_ADMIN", dir.toString()), props,
						FileSystems.getDefault()))
				.build();

		assertEquals(dir, tns.folder());
		TNSNames names = tns.read();
		// Names are listed as written but found without regard to case, so ORCL is returned for
		// orcl. The descriptor loses its line break but keeps the two leading spaces of the second
		// line.
		assertEquals("[ORCL]", names.nsNames().toString());
		assertEquals("(DESCRIPTION = (ADDRESS = (PROTOCOL = TCP)(HOST = h)(PORT = 1521))  (CONNECT_DATA = (SERVICE_NAME = orcl)))",
				names.getTNSEntry("orcl").getConnectionDescriptor());
	}

	@Test
	public void noTnsFolderReadsNothing() throws Exception {
		Properties props = new Properties();
		props.setProperty("user.home", Files.createTempDirectory("home").toString());
		Tns tns = Tns.builder()
				.systemContext(new SystemContext(Collections.<String, String>emptyMap(), props, FileSystems.getDefault()))
				.build();
		assertNull(tns.folder());
		assertNull(tns.read());
	}

	@Test
	public void theTnsAdminPropertyComesBeforeTheEnvironment() throws Exception {
		Path env = Files.createTempDirectory("env");
		Path prop = Files.createTempDirectory("prop");
		Files.write(env.resolve("tnsnames.ora"), "A = (DESCRIPTION=(X=1))\n".getBytes());
		Files.write(prop.resolve("TNSNAMES.ORA"), "B = (DESCRIPTION=(X=2))\n".getBytes());
		Properties props = new Properties();
		props.setProperty("oracle.net.tns_admin", prop.toString());
		Tns tns = Tns.builder().systemContext(new SystemContext(Collections.singletonMap("TNS_ADMIN", env.toString()),
				props, FileSystems.getDefault())).build();
		// The property wins over TNS_ADMIN, and the upper-case file name TNSNAMES.ORA in that
		// folder is still read.
		assertEquals(prop, tns.folder());
		assertEquals("[B]", tns.read().nsNames().toString());
	}

	@Test(expected = java.io.IOException.class)
	public void anIncludeCycleIsAnError() throws Exception {
		Path dir = Files.createTempDirectory("cycle");
		Path a = dir.resolve("a.ora");
		// The file names itself in ifile, so parsing it ends with the IOException this test
		// expects.
		Files.write(a, ("ifile = " + a + "\n").getBytes());
		TNSHelper.parseTnsFile(a.toFile());
	}

	@Test
	public void aliasListsAndAliasReferencesShareTheDescriptor() throws Exception {
		// A, B declares two names for one descriptor, and C = A refers to A by name, giving three
		// entries. The JDBC URL is the thin prefix followed by the descriptor text.
		List<TCPTNSEntry> entries = TNSHelper.parseTnsFile(new StringReader(
				"# comment\nA, B = (DESCRIPTION=(ADDRESS=(HOST=x)(PORT=1)))\nC = A\n"));
		assertEquals(3, entries.size());
		assertEquals("C", entries.get(2).getName());
		assertEquals(entries.get(0).getDescriptor(), entries.get(2).getDescriptor());
		assertEquals("jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(HOST=x)(PORT=1)))", entries.get(1).getJDBCUrl());
	}

	@Test
	public void theTnsnamesFileIsNoneUntilOneIsFound() throws Exception {
		String home = System.getProperty("user.home");
		Path empty = Files.createTempDirectory("home");
		System.setProperty("user.home", empty.toString());
		// The lookup follows user.home. It returns null while the folder is empty and the file
		// path once a file is written there, and a third call checks that the result stays the
		// same. user.home is JVM-wide, so it is restored in finally.
		try {
			assertNull(TNSHelper.getTnsnamesFile());
			Files.write(empty.resolve("tnsnames.ora"), "A = (DESCRIPTION=(X=1))\n".getBytes());
			String found = empty + java.io.File.separator + "tnsnames.ora";
			assertEquals(found, TNSHelper.getTnsnamesFile());
			// asked again with nothing changed
			assertEquals(found, TNSHelper.getTnsnamesFile());
		} finally {
			System.setProperty("user.home", home);
		}
	}
}
