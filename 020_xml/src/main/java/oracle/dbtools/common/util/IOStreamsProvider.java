/*
 * One shared, stateless instance that copies a byte stream into another.
 */
package oracle.dbtools.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies streams.
 */
public final class IOStreamsProvider {
	private static final IOStreamsProvider INSTANCE = new IOStreamsProvider();

	private IOStreamsProvider() {
	}

	public static IOStreamsProvider getInstance() {
		return INSTANCE;
	}

	/**
	 * Copies all of <code>in</code> to <code>out</code>; neither is closed.
	 * @return the number of bytes copied
	 */
	public long copy(InputStream in, OutputStream out) throws IOException {
		// transferTo reads until end of stream, so it blocks while an open stream has no more data
		// yet.
		return in.transferTo(out);
	}
}
