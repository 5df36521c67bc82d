package oracle.dbtools.http.errors;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * Why a request failed: a short code and a message for the client.
 */
public final class Reason {
	private final String code;
	private final Translatable message;

	private Reason(String code, Translatable message) {
		this.code = code;
		this.message = message;
	}

	public static Reason reason(String code, Translatable message) {
		return new Reason(code, message);
	}

	public static Reason of(String code, Translatable message) {
		return new Reason(code, message);
	}

	/**
	 * @return one reason of the given code for the error and for each of its causes
	 */
	public static Iterable<Reason> reasons(String code, Throwable error) {
		List<Reason> reasons = new ArrayList<>();
		for (Throwable t = error; t != null; t = t.getCause() == t ? null : t.getCause()) {
			String text = t.getMessage() == null ? t.getClass().getName() : t.getMessage();
			reasons.add(new Reason(code, locale -> text));
			if (reasons.size() > 10) {
				break;
			}
		}
		return reasons;
	}

	public String code() {
		return code;
	}

	public Translatable message() {
		return message;
	}

	@Override
	public String toString() {
		return code + ": " + (message == null ? "" : message.toString(Locale.getDefault()));
	}
}
