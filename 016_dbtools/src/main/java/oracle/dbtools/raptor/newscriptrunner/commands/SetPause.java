/*
 * Ends a page of output by flushing it and, when pausing is on, showing the pause text and waiting
 * for a line on standard input.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * PAUSE between pages of output: with "script.runner.setpause" on (and a console), the pause text
 * is shown and the user's Enter is awaited before the next page.
 */
public final class SetPause {

	private SetPause() {
	}

	public static void directWriteOut(ScriptRunnerContext ctx, Writer out) throws IOException {
		Object pause = ctx == null ? null : ctx.getProperty("script.runner.setpause");
		// There is no pause when the context is missing, the setting is unset or OFF, or no
		// console reader exists.
		if (pause == null || "OFF".equalsIgnoreCase(pause.toString()) || ctx.getSQLPlusConsoleReader() == null) {
			out.flush();
			return;
		}
		// ON shows nothing; any other value is the text that is shown.
		out.write("ON".equalsIgnoreCase(pause.toString()) ? "" : pause.toString());
		out.flush();
		// Blocks until Enter is pressed; the line read is discarded.
		new BufferedReader(new InputStreamReader(System.in)).readLine();
	}
}
