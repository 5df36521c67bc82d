/*
 * Collects entries into a zip held in a byte array. Each add writes one whole entry, and build
 * closes the zip stream so the central directory is written before the bytes are copied out.
 * Adding after build fails, since the zip stream is then closed.
 */
package oracle.dbtools.common.zip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Builds a zip archive in memory.
 */
public final class ZipBuilder {
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private final ZipOutputStream zip = new ZipOutputStream(bytes);

	private ZipBuilder() {
	}

	public static ZipBuilder builder() {
		return new ZipBuilder();
	}

	/**
	 * Adds an entry holding all of <code>content</code>, which is not closed.
	 */
	public ZipBuilder add(String name, InputStream content) throws IOException {
		ZipEntry entry = new ZipEntry(name);
		// a fixed time, not the clock's, so the same content gives the same archive bytes
		entry.setTime(0);
		// Adding a name that is already in the archive makes this throw a ZipException.
		zip.putNextEntry(entry);
		content.transferTo(zip);
		zip.closeEntry();
		return this;
	}

	/**
	 * Ends the archive.
	 * @return the bytes of the archive
	 */
	public InputStream build() throws IOException {
		zip.close();
		return new ByteArrayInputStream(bytes.toByteArray());
	}
}
