/*
 * Wraps the environment, system properties and file system so that lookups go through one object.
 * The global instance uses the process's own, and the constructor accepts substitutes.
 */
package oracle.dbtools.core.system;

import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

/**
 * What the process sees of its host: environment, system properties and file system. The global
 * context reads the live ones; tests can build one over their own values.
 */
public final class SystemContext {
	/**
	 * Holds the System.getProperties object itself, so later System.setProperty calls are seen
	 * through getProperty.
	 */
	private static final SystemContext GLOBAL = new SystemContext(System.getenv(), System.getProperties(),
			FileSystems.getDefault());

	private final Map<String, String> env;
	private final Properties properties;
	private final FileSystem fileSystem;

	public SystemContext(Map<String, String> env, Properties properties, FileSystem fileSystem) {
		this.env = env;
		this.properties = properties;
		this.fileSystem = fileSystem;
	}

	public static SystemContext global() {
		return GLOBAL;
	}

	public FileSystem fileSystem() {
		return fileSystem;
	}

	public String getenv(String name) {
		return env.get(name);
	}

	public String getProperty(String name) {
		return properties.getProperty(name);
	}

	/** Joins location and the relative parts on this context's file system. */
	public Path getPath(String location, String... relative) {
		// Delegates to FileSystem.getPath; e.g. getPath("a", "b") is a/b on a Unix-style default
		// file system.
		return fileSystem.getPath(location, relative);
	}
}
