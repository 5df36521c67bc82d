/*
 * Holds two values fixed at construction with no checks. Parser passes it to every transformer.
 */
package oracle.dbtools.raptor.newscriptrunner.util.service;

import java.util.Locale;

/**
 * What commands know of where they run: the console width and the user's locale.
 */
public class Environment {
	private final int consoleLineSize;
	private final Locale locale;

	public Environment(int consoleLineSize, Locale locale) {
		this.consoleLineSize = consoleLineSize;
		this.locale = locale;
	}

	public int getConsoleLineSize() {
		return consoleLineSize;
	}

	public Locale getLocale() {
		return locale;
	}
}
