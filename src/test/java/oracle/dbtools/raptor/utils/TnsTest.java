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
		props.setProperty("user.home", Files.createTempDirectory("home").toString());
		Tns tns = Tns.builder()
				.systemContext(new SystemContext(Collections.singletonMap("TNS_ADMIN", dir.toString()), props,
						FileSystems.getDefault()))
				.build();

		assertEquals(dir, tns.folder());
		TNSNames names = tns.read();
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
	public void aliasListsAndAliasReferencesShareTheDescriptor() throws Exception {
		List<TCPTNSEntry> entries = TNSHelper.parseTnsFile(new StringReader(
				"# comment\nA, B = (DESCRIPTION=(ADDRESS=(HOST=x)(PORT=1)))\nC = A\n"));
		assertEquals(3, entries.size());
		assertEquals("C", entries.get(2).getName());
		assertEquals(entries.get(0).getDescriptor(), entries.get(2).getDescriptor());
		assertEquals("jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(HOST=x)(PORT=1)))", entries.get(1).getJDBCUrl());
	}
}
