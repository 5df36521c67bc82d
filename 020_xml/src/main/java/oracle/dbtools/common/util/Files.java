/*
 * Thin wrappers over java.nio.file.Files that add a null check for exists, modification times in
 * milliseconds and UTF-8 readers and writers.
 */
package oracle.dbtools.common.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

/**
 * File operations on paths, with the folders and streams the callers need.
 */
public final class Files {
	private Files() {
	}

	public static boolean exists(Path path) {
		// A null path counts as absent instead of throwing.
		return path != null && java.nio.file.Files.exists(path);
	}

	public static boolean isDirectory(Path path) {
		// Returns false when the path is missing or its kind cannot be determined.
		return java.nio.file.Files.isDirectory(path);
	}

	public static boolean isReadable(Path path) {
		return java.nio.file.Files.isReadable(path);
	}

	/**
	 * @return the last modified time in milliseconds
	 */
	public static long lastModified(Path path) throws IOException {
		return java.nio.file.Files.getLastModifiedTime(path).toMillis();
	}

	/**
	 * Creates the folder and its missing parents; an existing folder is left as is.
	 */
	public static void mkdirs(Path folder) throws IOException {
		// Fails when the path or one of its parents exists as a file rather than a folder.
		java.nio.file.Files.createDirectories(folder);
	}

	public static InputStream inputStream(Path path) throws IOException {
		return java.nio.file.Files.newInputStream(path);
	}

	/**
	 * Opens the file for writing, replacing its content.
	 */
	public static OutputStream outputStream(Path path) throws IOException {
		// With no options the file is created when missing and truncated when present.
		return java.nio.file.Files.newOutputStream(path);
	}

	/**
	 * A UTF-8 reader of the file.
	 */
	public static Reader reader(Path path) throws IOException {
		// Malformed UTF-8 raises an exception on read instead of being replaced.
		return new BufferedReader(java.nio.file.Files.newBufferedReader(path, StandardCharsets.UTF_8));
	}

	/**
	 * A UTF-8 writer replacing the file's content.
	 */
	public static Writer writer(Path path) throws IOException {
		// Creates or truncates the file as outputStream does; buffered text reaches the file only
		// on flush or close.
		return new BufferedWriter(java.nio.file.Files.newBufferedWriter(path, StandardCharsets.UTF_8));
	}
}
