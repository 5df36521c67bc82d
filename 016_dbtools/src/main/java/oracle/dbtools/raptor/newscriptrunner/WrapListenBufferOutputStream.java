package oracle.dbtools.raptor.newscriptrunner;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The spool output: what the script writes goes to the console stream and to the spool file.
 */
public class WrapListenBufferOutputStream extends BufferedOutputStream {
	private final OutputStream spool;

	public WrapListenBufferOutputStream(OutputStream console, OutputStream spool) {
		super(console);
		this.spool = spool;
	}

	@Override
	public synchronized void write(int b) throws IOException {
		super.write(b);
		spool.write(b);
	}

	@Override
	public synchronized void write(byte[] b, int off, int len) throws IOException {
		super.write(b, off, len);
		spool.write(b, off, len);
	}

	@Override
	public synchronized void flush() throws IOException {
		super.flush();
		spool.flush();
	}
}
