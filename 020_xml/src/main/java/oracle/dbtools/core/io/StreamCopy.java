/*
 * Reads a reader or a byte stream to its end into one string, giving an empty string for null and
 * leaving the source open.
 */
package oracle.dbtools.core.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Reads streams to their end.
 */
public final class StreamCopy {
	private StreamCopy() {
	}

	/**
	 * @return all the text of the reader, empty for <code>null</code>; the reader is not closed
	 */
	public static String string(Reader in) throws IOException {
		if (in == null) {
			return "";
		}
		StringBuilder text = new StringBuilder();
		char[] buffer = new char[8192];
		// read returns -1 at the end, and each pass appends only the n characters just read.
		for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
			text.append(buffer, 0, n);
		}
		return text.toString();
	}

	/**
	 * @return all the bytes of the stream as UTF-8 text; the stream is not closed
	 */
	public static String string(InputStream in) throws IOException {
		// Bytes that are not valid UTF-8 become replacement characters rather than an error.
		return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}
}
