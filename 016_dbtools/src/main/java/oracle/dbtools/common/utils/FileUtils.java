/*
 * Turns names typed in a script into URLs and connections, tests whether a URL yields data, and
 * lists resources of one extension under a classpath folder. The two getFile methods are layered:
 * the connection form first prefixes names that are not http or ftp with the context's current
 * directory, then resolves through the URL form and opens a connection. Checked I/O and URL errors
 * end as null, false or a partial list rather than exceptions.
 */
package oracle.dbtools.common.utils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * File lookups of the script runner: names to URLs, and resources packaged in a classpath folder.
 */
public final class FileUtils {

	private FileUtils() {
	}

	/**
	 * Resolves a file name or URL text. http/ftp/file URLs are taken as they are; other names are
	 * files, relative ones against the working directory. With addSqlSuffix a name without an
	 * extension gets ".sql", as the script runner does for scripts. Returns null for a malformed
	 * URL.
	 */
	public static URL getFile(ScriptRunnerContext ctx, String name, boolean addSqlSuffix) {
		try {
			// The file: test ignores case, so FILE:/x is taken as a URL too; every other name goes
			// to the File branch below.
			if (startsWithHttpOrFtp(name) || name.regionMatches(true, 0, "file:", 0, 5)) {
				return new URL(name);
			}
			File f = new File(name);
			// Only the last path element is checked, so "dir.v1/script" gets .sql appended but
			// "script.txt" does not.
			if (addSqlSuffix && !f.getName().contains(".")) {
				f = new File(name + ".sql");
			}
			// getAbsoluteFile resolves against the JVM working directory, not against the
			// context's directory.
			return f.getAbsoluteFile().toURI().toURL();
		} catch (MalformedURLException e) {
			return null;
		}
	}

	/**
	 * A connection to a file or URL (relative files against the current directory, CD); reading
	 * it fails when the file does not exist.
	 */
	public static java.net.URLConnection getFile(ScriptRunnerContext ctx, String name) {
		try {
			// Only this overload applies the context's directory; with a null ctx, relative names
			// resolve against the working directory.
			String n = ctx != null && !startsWithHttpOrFtp(name) ? ctx.prependCD(name) : name;
			URL url = getFile(ctx, n, false);
			// A malformed name gives null from the URL form, and that null passes straight
			// through.
			return url == null ? null : url.openConnection();
		} catch (IOException e) {
			return null;
		}
	}

	/** True when the URL can be opened and yields at least one byte. */
	public static boolean haveIBytesRaw(String url) {
		// Backslashes become slashes so Windows-style paths form a valid URL; reading one byte is
		// enough, and try-with-resources closes the stream on every path.
		try (java.io.InputStream in = new URL(url.replace('\\', '/')).openStream()) {
			return in.read() >= 0;
		} catch (IOException e) {
			return false;
		}
	}

	/** As haveIBytesRaw, for a URL met while running a script. */
	public static boolean haveIBytes(String url, ScriptRunnerContext ctx) {
		return haveIBytesRaw(url);
	}

	public static boolean startsWithHttpOrFtp(String name) {
		// Null counts as no match, and surrounding spaces are ignored.
		String lower = name == null ? "" : name.trim().toLowerCase();
		return lower.startsWith("http:") || lower.startsWith("https:") || lower.startsWith("ftp:");
	}

	/**
	 * Every resource with the given extension under a classpath folder (e.g. "META-INF/aliases/"),
	 * searched recursively in folders and jars, sorted by path.
	 */
	public static List<Path> getFilesInPackage(String folder, String extension) {
		List<Path> found = new ArrayList<Path>();
		String suffix = "." + extension;
		try {
			// The context loader sees the running application's resources; the class's own loader
			// is used when the thread has none.
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			if (cl == null) {
				cl = FileUtils.class.getClassLoader();
			}
			// A folder may appear in several jars and directories; each root is walked in the
			// loader's order and its sorted results appended.
			Enumeration<URL> roots = cl.getResources(folder);
			for (URL root : Collections.list(roots)) {
				Path dir;
				URI uri = root.toURI();
				if ("jar".equals(uri.getScheme())) {
					FileSystem fs;
					try {
						// A jar's file system can be opened only once, so when one already exists
						// it is fetched and reused instead.
						fs = FileSystems.newFileSystem(uri, Collections.<String, Object>emptyMap());
					} catch (FileSystemAlreadyExistsException e) {
						fs = FileSystems.getFileSystem(uri);
					}
					dir = fs.provider().getPath(uri);
				} else {
					dir = Paths.get(uri);
				}
				try (Stream<Path> walk = Files.walk(dir)) {
					// E.g. extension json builds the suffix .json, so a.json matches and a.jsonx
					// does not.
					found.addAll(walk.filter(p -> Files.isRegularFile(p) && p.toString().endsWith(suffix))
							.sorted().collect(Collectors.toList()));
				}
			}
		} catch (IOException | URISyntaxException e) {
			// nothing more can be listed
		}
		// An error on one root ends the loop, leaving the paths gathered from earlier roots.
		return found;
	}
}
