/*
 * Closes each given resource in order and skips nulls. An exception from one close is logged at
 * the finest level through Logger.ignore, and the remaining resources are still closed.
 */
package oracle.dbtools.util;

/**
 * Closes resources quietly: nulls are skipped and a failure to close is only logged, so cleanup
 * code can close several resources in one call.
 */
public final class Closeables {

	private Closeables() {
	}

	public static void close(AutoCloseable... resources) {
		for (AutoCloseable r : resources) {
			if (r != null) {
				try {
					r.close();
				} catch (Exception e) {
					Logger.ignore(Closeables.class, e);
				}
			}
		}
	}
}
