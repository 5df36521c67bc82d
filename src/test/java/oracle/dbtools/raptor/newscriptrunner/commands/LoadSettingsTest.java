/*
 * Runs a script that sets loader options with SET LOAD and SET LOADFORMAT, including one bad
 * value. It checks both the SHOW listings and the one-line SET commands that getParmsAsSet builds
 * from the same context. Options the script does not set keep their defaults, such as
 * batches_per_commit 10 and encoding UTF8. The rejected commit value is reported, and the settings
 * before it still apply.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunner;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/** SET LOAD / SET LOADFORMAT change the loader settings, SHOW lists them, STORE form replays them. */
public class LoadSettingsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void setShowAndStore() throws Exception {
		ScriptRunnerContext ctx = new ScriptRunnerContext();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ctx.setOutputStreamWrapper(out);
		File f = tmp.newFile();
		Files.writeString(f.toPath(), "set load batchrows 200 truncate on\nset loadformat delimiter | enclosures \"'\"\n"
				+ "set load commit maybe\nshow load\nshow loadformat\n");
		// The exit status is 0 even though set load commit maybe is rejected, because the error is
		// only reported and the script goes on.
		assertEquals(0, ScriptRunner.start(new String[] { "@" + f }, ctx, new ByteArrayInputStream(new byte[0])));
		String text = out.toString(StandardCharsets.UTF_8);
		assertTrue(text, text.contains("Invalid value for commit: maybe (ON|OFF)\n"));
		assertTrue(text, text.contains("batch_rows 200\nbatches_per_commit 10\n"));
		assertTrue(text, text.contains("truncate ON\n"));
		assertTrue(text, text.contains("column_names ON\ndelimiter |\nencoding UTF8\nenclosures '\n"));
		// getParmsAsSet reads the settings kept in ctx after the script has run, and lists every
		// LOADFORMAT option, whether it was changed or left at its default.
		assertEquals("set loadformat column_names ON delimiter | encoding UTF8 enclosures ' row_limit OFF row_terminator DEFAULT"
				+ " skip_rows 0 skip_after_names OFF type DELIMITED", SetLoadFormat.getParmsAsSet(ctx));
		assertTrue(SetLoad.getParmsAsSet(ctx).startsWith("set load batch_rows 200 batches_per_commit 10 clean_names TRANSFORM"));
	}
}
