/*
 * Stream helpers made available through dependency injection. One method reads a whole byte stream
 * as UTF-8 text and closes it. Two methods copy a reader or stream into a writer or stream and
 * flush the target.
 */
package oracle.dbtools.plugin.api.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import jakarta.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Stream helpers.
 */
@Provides
public class IOStreams {
	@Inject
	public IOStreams() {
	}

	/**
	 * Reads the stream to its end as UTF-8 text and closes it.
	 */
	public String asString(InputStream in) throws IOException {
		// Try-with-resources closes the stream even when reading fails. The whole content is held
		// in memory. Bytes that are not valid UTF-8 become replacement characters rather than
		// raising an error.
		try (InputStream stream = in) {
			return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Copies the reader to the writer; neither is closed.
	 */
	public long copy(Reader in, Writer out) throws IOException {
		long n = in.transferTo(out);
		// The flush pushes buffered characters through to the target, because the caller keeps the
		// writer open. The returned count is the number of characters moved.
		out.flush();
		return n;
	}

	/**
	 * This is the byte form of the copy above: it flushes, closes neither stream and returns the
	 * number of bytes moved.
	 */
	public long copy(InputStream in, OutputStream out) throws IOException {
		long n = in.transferTo(out);
		out.flush();
		return n;
	}
}
