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
		zip.putNextEntry(new ZipEntry(name));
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
