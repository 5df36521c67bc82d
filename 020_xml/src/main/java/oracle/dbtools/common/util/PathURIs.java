/*
 * Maps URIs to paths of one chosen file system, returning empty instead of throwing for anything
 * that file system cannot represent.
 */
package oracle.dbtools.common.util;

import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.Path;
import java.util.Optional;

/**
 * Turns URIs into paths of one file system.
 */
public final class PathURIs {
	private final FileSystem fileSystem;

	private PathURIs(FileSystem fileSystem) {
		this.fileSystem = fileSystem;
	}

	public static PathURIs using(FileSystem fileSystem) {
		return new PathURIs(fileSystem);
	}

	/**
	 * @return the path the URI names, or empty when the URI does not name a path of this file system
	 */
	public Optional<Path> of(URI uri) {
		// The scheme must equal the provider's, ignoring case, e.g. file or FILE for the default
		// file system.
		if (uri == null || fileSystem == null || uri.getScheme() == null
				|| !uri.getScheme().equalsIgnoreCase(fileSystem.provider().getScheme())) {
			return Optional.empty();
		}
		try {
			Path path = fileSystem.provider().getPath(uri);
			// A provider can serve several file systems, so a path from another one is rejected.
			return path.getFileSystem().equals(fileSystem) ? Optional.of(path) : Optional.empty();
		} catch (IllegalArgumentException | FileSystemNotFoundException e) {
			return Optional.empty();
		}
	}
}
