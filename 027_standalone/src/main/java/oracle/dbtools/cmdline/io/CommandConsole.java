/*
 * Instances come only from using, which takes the terminal's reader and writer when a Console is
 * given and otherwise wraps System.in and System.out. Every text written goes through Secrets.mask
 * first, while input is returned untouched.
 */
package oracle.dbtools.cmdline.io;

import java.io.BufferedReader;
import java.io.Console;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Locale;

import oracle.dbtools.common.secrets.Secrets;
import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * Reads answers from and writes text to the user: through the terminal when there is one, else
 * through standard input and output. Known secrets are masked in what is written.
 */
public final class CommandConsole {
	private final Secrets secrets;
	private final BufferedReader in;
	private final PrintWriter out;

	private CommandConsole(Secrets secrets, BufferedReader in, PrintWriter out) {
		this.secrets = secrets;
		this.in = in;
		this.out = out;
	}

	/**
	 * @param console the terminal, may be <code>null</code>
	 */
	public static CommandConsole using(Secrets secrets, Console console) {
		if (console != null) {
			return new CommandConsole(secrets, new BufferedReader(console.reader()), console.writer());
		}
		return new CommandConsole(secrets, new BufferedReader(new InputStreamReader(System.in)),
				new PrintWriter(System.out, true));
	}

	public void print(String text) {
		// Flushed at once because questions end without a line end and must be visible before
		// readLine waits.
		out.print(secrets.mask(text));
		out.flush();
	}

	public void println(String text) {
		out.println(secrets.mask(text));
		out.flush();
	}

	public void println(Translatable text) {
		// Goes through println(String), so translated text is masked too.
		println(text.toString(Locale.getDefault()));
	}

	/**
	 * @return the line typed, without its line end, or <code>null</code> at the end of input
	 */
	public String readLine() throws IOException {
		return in.readLine();
	}
}
