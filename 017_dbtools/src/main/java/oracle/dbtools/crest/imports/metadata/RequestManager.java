/*
 * Wraps one request for the metadata services. ContentWrapper replaces a null parameter map with
 * an empty one and encodes the body as UTF-8 once. getInputStream can then return a fresh stream
 * on every call, so the body can be read more than once. writeBytes sends UTF-8 text to the output
 * stream, and both logError overloads log at SEVERE through java.util.logging.
 */
package oracle.dbtools.crest.imports.metadata;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Request side of the metadata services.
 */
public class RequestManager {

	/**
	 * One request: its parameters and body, and the output the answer is written to. Errors are
	 * logged, not thrown, so a handler can go on after a failed query.
	 */
	public static class ContentWrapper {
		private static final Logger LOG = Logger.getLogger(ContentWrapper.class.getName());

		private final Map<String, String> parameters;
		private final byte[] body;
		private final OutputStream out;

		public ContentWrapper(Map<String, String> parameters, String body, OutputStream out) {
			// A null map becomes empty, so getParameter returns null instead of failing.
			this.parameters = parameters == null ? new HashMap<String, String>() : parameters;
			// A null body becomes zero bytes, so every stream from getInputStream is empty at
			// once.
			this.body = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
			this.out = out;
		}

		public String getParameter(String name) {
			return parameters.get(name);
		}

		/** The request body, read anew on each call. */
		public InputStream getInputStream() {
			return new ByteArrayInputStream(body);
		}

		/** Writes the text as UTF-8; null writes nothing. */
		public void writeBytes(String text) {
			if (text == null) {
				return;
			}
			try {
				out.write(text.getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				// A write failure is rethrown unchecked, so callers need no throws clause.
				throw new UncheckedIOException(e);
			}
		}

		public void logError(String message, Throwable e) {
			LOG.log(Level.SEVERE, message, e);
		}

		/**
		 * A call whose argument is typed as Exception binds to this more specific overload; both
		 * log the same way.
		 */
		public void logError(String message, Exception e) {
			LOG.log(Level.SEVERE, message, e);
		}
	}
}
