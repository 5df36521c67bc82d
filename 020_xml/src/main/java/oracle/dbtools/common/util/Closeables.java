/*
 * Helpers that release resources while swallowing their failures, plus stream wrappers that change
 * what close does. One wrapper leaves the wrapped stream open for its owner; the other also
 * releases a second object when the reader closes.
 */
package oracle.dbtools.common.util;

import java.io.FilterInputStream;
import java.io.FilterReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Closes resources quietly.
 */
public final class Closeables {
	private Closeables() {
	}

	/**
	 * Closes each non-null resource, ignoring failures.
	 */
	public static void close(AutoCloseable... closeables) {
		if (closeables == null) {
			return;
		}
		// Resources are closed in argument order, and each is tried even if an earlier one failed.
		for (AutoCloseable closeable : closeables) {
			if (closeable != null) {
				try {
					closeable.close();
				} catch (Exception e) {
					// closing quietly
				}
			}
		}
	}

	/**
	 * Frees the large object, ignoring failures.
	 */
	public static void close(java.sql.Clob clob) {
		if (clob != null) {
			try {
				// Clob is not AutoCloseable, so it is released with free.
				clob.free();
			} catch (java.sql.SQLException | RuntimeException e) {
				// closing quietly
			}
		}
	}

	/**
	 * @return a stream reading from <code>in</code> whose close leaves <code>in</code> open
	 */
	public static InputStream ignoreClose(InputStream in) {
		// Reads pass through unchanged; only close becomes a no-op, so in stays with its owner.
		return new FilterInputStream(in) {
			@Override
			public void close() {
			}
		};
	}

	/**
	 * @return a reader reading from <code>in</code> whose close also closes (or frees, for a large
	 *         object) <code>other</code>
	 */
	public static Reader alsoClose(Reader in, Object other) {
		return new FilterReader(in) {
			@Override
			public void close() throws IOException {
				try {
					super.close();
				} finally {
					// Clob is checked first because it is released with free; an object of neither
					// type is left alone.
					if (other instanceof java.sql.Clob) {
						Closeables.close((java.sql.Clob) other);
					} else if (other instanceof AutoCloseable) {
						Closeables.close((AutoCloseable) other);
					}
				}
			}
		};
	}
}
