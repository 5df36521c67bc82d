/*
 * Loads a named template from a Resources folder and decodes its bytes as UTF-8 into a
 * TashTemplate. A missing resource is logged at fine level and reported as FileNotFoundException,
 * a subclass of IOException, so callers can tell it apart from other read failures.
 */
package oracle.dbtools.common.tash;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import oracle.dbtools.common.resources.Resource;
import oracle.dbtools.common.resources.Resources;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * The templates of a folder of resources.
 */
public final class TashResources {
	private final Log log;
	private final Resources resources;

	public TashResources(Log log, Resources resources) {
		this.log = log;
		this.resources = resources;
	}

	/**
	 * @throws FileNotFoundException when the folder has no such template
	 */
	public TashTemplate template(String name) throws IOException {
		// A null result is the only sign checked for an unknown name.
		Resource resource = resources.get(name);
		if (resource == null) {
			log.fine("No template " + name);
			throw new FileNotFoundException(name);
		}
		// try-with-resources closes the resource's stream even when reading or decoding fails; the
		// whole content is read into memory at once.
		try (InputStream in = resource.inputStream()) {
			return new TashTemplate(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
