/*
 * Finds and reads saved connections under a fixed root that is resolved once, at class load, from
 * the home folder. listConnectionDirectories gives the folders to pass to loadConnection. Read
 * errors never escape either method; they just yield no folders or an empty definition.
 */
package oracle.dbtools.core.connections.storage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import oracle.dbtools.core.io.file.HomeFolder;

/**
 * Saved connections: one folder each under connections/ in the tools' home folder, holding a
 * connection.properties (name, url, user, proxyUser).
 */
public final class ConnectionStorage {
	/**
	 * The home path is read once here; later changes to user.home do not move the root.
	 */
	private static final ConnectionStorage INSTANCE = new ConnectionStorage(HomeFolder.ofSystem().path().resolve("connections"));
	private final Path root;

	private ConnectionStorage(Path root) {
		this.root = root;
	}

	public static ConnectionStorage instance() {
		return INSTANCE;
	}

	/** The connection folders, sorted; none when there is no storage yet. */
	public List<Path> listConnectionDirectories() {
		if (!Files.isDirectory(root)) {
			return new ArrayList<Path>();
		}
		try (Stream<Path> s = Files.list(root)) {
			// Only direct children that hold a regular connection.properties count, sorted in Path
			// order; the try block closes the directory stream.
			return s.filter(p -> Files.isRegularFile(p.resolve("connection.properties"))).sorted()
					.collect(Collectors.toList());
		} catch (IOException e) {
			return new ArrayList<Path>();
		}
	}

	/** The definition in a connection folder (empty when it cannot be read). */
	public ConnectionDefinition loadConnection(Path folder) {
		Properties p = new Properties();
		try (InputStream in = Files.newInputStream(folder.resolve("connection.properties"))) {
			p.load(in);
		} catch (IOException e) {
			// an unreadable definition has no name and matches no lookup
		}
		return new ConnectionDefinition(p);
	}
}
