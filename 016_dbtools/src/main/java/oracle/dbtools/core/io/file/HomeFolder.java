/*
 * Builds the shared folder path from the user.home system property, read anew on each ofSystem
 * call; the folder itself need not exist.
 */
package oracle.dbtools.core.io.file;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The folder where the tools keep configuration shared by all of them: ~/.dbtools.
 */
public final class HomeFolder {
	private final Path path;

	private HomeFolder(Path path) {
		this.path = path;
	}

	public static HomeFolder ofSystem() {
		return new HomeFolder(Paths.get(System.getProperty("user.home"), ".dbtools"));
	}

	public Path path() {
		return path;
	}
}
