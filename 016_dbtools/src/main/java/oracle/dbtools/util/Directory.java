/*
 * Collects file paths for a script runner. A path naming a file is returned alone, without
 * checking its extension. A folder is walked recursively: regular files whose names end in a dot
 * plus one of the extensions are kept, and the path strings are sorted.
 */
package oracle.dbtools.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;

/**
 * Lists the files of a folder tree by extension.
 */
public final class Directory {

	private Directory() {
	}

	/**
	 * Paths of the regular files under path (or path itself when it is a file) whose extension is
	 * one of extensions (any case), sorted; the walk stops early when the runner was interrupted.
	 */
	public static List<String> visitor4Directory(String path, String[] extensions, ScriptExecutor runner)
			throws IOException {
		Path root = Paths.get(path);
		if (Files.isRegularFile(root)) {
			List<String> one = new ArrayList<String>();
			one.add(root.toString());
			return one;
		}
		try (Stream<Path> walk = Files.walk(root)) {
			// takeWhile works in walk order, before sorting. Once the runner reports an interrupt,
			// the remaining files are dropped and the partial list is still sorted and returned. A
			// null runner never stops the walk.
			return walk.filter(p -> Files.isRegularFile(p) && hasExtension(p, extensions))
					.takeWhile(p -> runner == null || !runner.getInterrupted())
					.map(Path::toString).sorted().collect(Collectors.toList());
		}
	}

	private static boolean hasExtension(Path p, String[] extensions) {
		String name = p.getFileName().toString().toLowerCase();
		for (String e : extensions) {
			// The match ignores case: extension sql accepts a.SQL but not a.sqlx or asql.
			if (name.endsWith("." + e.toLowerCase())) {
				return true;
			}
		}
		return false;
	}
}
