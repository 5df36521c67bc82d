/*
 * Pairs a client-facing code with a translatable message; the message may be null.
 */
package oracle.dbtools.common.errors;

import java.util.Locale;

import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * Why something failed: a short code and a message for the client.
 */
public class Reason {
	private final String code;
	private final Translatable message;

	protected Reason(String code, Translatable message) {
		this.code = code;
		this.message = message;
	}

	public static Reason of(String code, Translatable message) {
		return new Reason(code, message);
	}

	public String code() {
		return code;
	}

	public Translatable message() {
		return message;
	}

	@Override
	public String toString() {
		// Renders in the default locale; a null message leaves only the code and a colon.
		return code + ": " + (message == null ? "" : message.toString(Locale.getDefault()));
	}
}
