/*
 * An immutable pair of a possibly null Console and a FileSystem. system() captures the running
 * ones while the public constructor accepts any pair, and getPath resolves names in the held file
 * system rather than the default one.
 */
package oracle.dbtools.entrypoint;

import java.io.Console;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Path;

/**
 * What a command line program gets from the system it runs on: the console and the file system.
 */
public final class SystemState {
	private final Console console;
	private final FileSystem fileSystem;

	public SystemState(Console console, FileSystem fileSystem) {
		this.console = console;
		this.fileSystem = fileSystem;
	}

	/**
	 * The running system: its console, <code>null</code> when standard input is not a terminal,
	 * and its default file system.
	 */
	public static SystemState system() {
		return new SystemState(System.console(), FileSystems.getDefault());
	}

	/**
	 * @return the terminal, or <code>null</code> when there is none
	 */
	public Console console() {
		return console;
	}

	public FileSystem fileSystem() {
		return fileSystem;
	}

	public Path getPath(String path) {
		return fileSystem.getPath(path);
	}
}
