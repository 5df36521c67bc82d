/*
 * Runs the standalone install questions with System.in and System.out replaced. It feeds the
 * answers 1, 1, 70000 and 8086, then checks the settings map the prompts return and the text they
 * print. Port 70000 is refused with the range message and the question is asked again, so 8086
 * becomes the port, and the context path /rest is a default nobody typed. Both streams are
 * JVM-wide, so they are restored after each test.
 */
package oracle.dbtools.standalone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import oracle.dbtools.entrypoint.SystemState;
import oracle.dbtools.plugin.api.logging.Log;

public class StandaloneInstallPromptsTest {
	private final InputStream stdin = System.in;
	private final PrintStream stdout = System.out;

	@After
	public void restore() {
		System.setIn(stdin);
		System.setOut(stdout);
	}

	@Test
	public void asksItsQuestionsAndRefusesAPortOutOfRange() throws Exception {
		// run standalone, HTTP, port 70000 (refused), then port 8086
		System.setIn(new ByteArrayInputStream("1\n1\n70000\n8086\n".getBytes(StandardCharsets.UTF_8)));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush is on so every prompt reaches out before the assertions read it.
		System.setOut(new PrintStream(out, true, "UTF-8"));

		Map<String, String> settings = StandaloneInstallPrompts
				.builder(new SystemState(null, FileSystems.getDefault()), Log.logger("test"))
				.build().standaloneInstallPrompts();

		assertEquals("true", settings.get("standalone.mode"));
		assertEquals("8086", settings.get("standalone.http.port"));
		assertEquals("/rest", settings.get("standalone.context.path"));
		String shown = out.toString("UTF-8");
		assertTrue(shown, shown.contains("Enter the HTTP port [8080]: "));
		assertTrue(shown, shown.contains("The port must be a number from 1 to 65535."));
	}
}
