/*
 * Copies byte streams and reads characters into any Appendable, leaving every stream open for its
 * owner to close.
 */
package oracle.dbtools.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;

/**
 * Drains streams.
 */
public final class StreamCopy {
	private StreamCopy() {
	}

	/**
	 * Copies <code>in</code> to <code>out</code> until <code>in</code> ends; neither is closed.
	 */
	public static long drain(InputStream in, OutputStream out) throws IOException {
		return in.transferTo(out);
	}

	/**
	 * @return all the text of the reader; the reader is not closed
	 */
	public static String string(Reader in) throws IOException {
		StringBuilder text = new StringBuilder();
		drain(in, text);
		return text.toString();
	}

	/**
	 * Appends all the text of <code>in</code> to <code>out</code>; the reader is not closed.
	 */
	public static long drain(Reader in, Appendable out) throws IOException {
		// Reads in chunks of up to 8192 chars; a read of 0 just reads again, and only -1 ends the
		// loop.
		char[] buffer = new char[8192];
		long total = 0;
		for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
			// Wrapping only the first n chars avoids appending stale data from a longer earlier
			// read.
			out.append(java.nio.CharBuffer.wrap(buffer, 0, n));
			// The count is of chars, so a surrogate pair counts as two.
			total += n;
		}
		return total;
	}
}
