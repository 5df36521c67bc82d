/*
 * Narrows the common Reason type for request failures. of converts any common reason and keeps an
 * instance that is already of this type.
 */
package oracle.dbtools.http.errors;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * Why a request failed: a short code and a message for the client.
 */
public final class Reason extends oracle.dbtools.common.errors.Reason {
	private Reason(String code, Translatable message) {
		super(code, message);
	}

	public static Reason reason(String code, Translatable message) {
		return new Reason(code, message);
	}

	public static Reason of(String code, Translatable message) {
		return new Reason(code, message);
	}

	/**
	 * @return the reason as a request failure's reason
	 */
	public static Reason of(oracle.dbtools.common.errors.Reason reason) {
		return reason instanceof Reason ? (Reason) reason : new Reason(reason.code(), reason.message());
	}

	/**
	 * @return one reason of the given code for the error and for each of its causes
	 */
	public static Iterable<Reason> reasons(String code, Throwable error) {
		List<Reason> reasons = new ArrayList<>();
		// Walks the cause chain and stops when a throwable names itself as its own cause. A
		// throwable without a message contributes its class name instead.
		for (Throwable t = error; t != null; t = t.getCause() == t ? null : t.getCause()) {
			String text = t.getMessage() == null ? t.getClass().getName() : t.getMessage();
			reasons.add(new Reason(code, locale -> text));
			// The size is checked after adding, so at most 11 reasons are returned, which also
			// ends longer cause loops.
			if (reasons.size() > 10) {
				break;
			}
		}
		return reasons;
	}
}
