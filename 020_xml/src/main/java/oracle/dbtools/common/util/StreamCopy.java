package oracle.dbtools.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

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
}
