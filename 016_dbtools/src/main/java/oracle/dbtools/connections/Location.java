/*
 * Subclasses supply streams for reading and writing the connections file, plus the folder used to
 * resolve relative paths. of(Path) is the file-system version: it captures the path and creates
 * parent folders only when opened for writing.
 */
package oracle.dbtools.connections;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Where a connections file is kept.
 */
public abstract class Location {

	public abstract boolean exists();

	public abstract InputStream getInputStream() throws IOException;

	public abstract OutputStream getOutputStream() throws IOException;

	/** The folder relative paths of stored connections are resolved against. */
	public abstract URI getRelativeRoot();

	/** A connections file on the file system (its folder is created on write). */
	public static Location of(Path file) {
		return new Location() {
			@Override
			public boolean exists() {
				// False for a folder or a missing path, so callers can skip reading.
				return Files.isRegularFile(file);
			}

			@Override
			public InputStream getInputStream() throws IOException {
				return Files.newInputStream(file);
			}

			@Override
			public OutputStream getOutputStream() throws IOException {
				// Made absolute first, so a bare file name still gets the working directory as its
				// parent.
				Path dir = file.toAbsolutePath().getParent();
				if (dir != null) {
					Files.createDirectories(dir);
				}
				// Default options create the file or truncate an existing one.
				return Files.newOutputStream(file);
			}

			@Override
			public URI getRelativeRoot() {
				Path dir = file.toAbsolutePath().getParent();
				// Null only when the absolute path has no parent, as for a root.
				return dir == null ? null : dir.toUri();
			}

			@Override
			public String toString() {
				return file.toString();
			}
		};
	}
}
