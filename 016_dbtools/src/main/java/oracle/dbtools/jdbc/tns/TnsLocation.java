/*
 * Builds an ordered, named list of candidate folders for tnsnames.ora from system properties,
 * environment variables and pluggable resolvers, all read through one SystemContext, and picks the
 * first folder holding the file. candidates() gathers the named paths, folder() filters them
 * through hasTns(), and file() turns the chosen folder into the file itself. of() gives an
 * instance with no extra resolvers, and modify() returns a Builder seeded from the current
 * settings.
 */
package oracle.dbtools.jdbc.tns;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import oracle.dbtools.core.system.SystemContext;

/**
 * Finds the folder holding tnsnames.ora. Searched in order: the oracle.net.tns_admin property,
 * TNS_ADMIN, ORACLE_HOME/network/admin, the extra resolvers (e.g. the Windows registry), then the
 * user's home folder. The first location holding a tnsnames file is chosen.
 */
public final class TnsLocation {
	private static final String TNSNAMES_ORA = "tnsnames.ora";

	/** A named source of candidate folders. */
	public interface Resolver {
		String name();

		/**
		 * May yield any number of paths; candidates() names the first after the resolver and the
		 * later ones with an index suffix.
		 */
		Stream<Path> locations(SystemContext systemContext);

		/** Base for resolvers: a name and the search itself. */
		abstract class Base implements Resolver {
			private final String name;

			protected Base(String name) {
				this.name = name;
			}

			@Override
			public String name() {
				return name;
			}

			@Override
			public Stream<Path> locations(SystemContext systemContext) {
				return searchLocations(systemContext);
			}

			protected abstract Stream<Path> searchLocations(SystemContext systemContext);
		}
	}

	private final SystemContext systemContext;
	private final List<Resolver> resolvers;

	private TnsLocation(Builder builder) {
		this.systemContext = builder.systemContext;
		this.resolvers = builder.resolvers;
	}

	public static TnsLocation of(SystemContext systemContext) {
		Builder b = new Builder();
		b.systemContext = systemContext;
		return b.build();
	}

	public Builder modify() {
		Builder b = new Builder();
		b.systemContext = systemContext;
		// The builder starts with this instance's own list rather than a copy; calling resolvers()
		// replaces it with a copy.
		b.resolvers = resolvers;
		return b;
	}

	/** Every location searched, by source name, in search order. */
	public Map<String, Path> candidates() {
		// The LinkedHashMap keeps insertion order, which is the search order; putting a name again
		// replaces its path but keeps its first position.
		Map<String, Path> found = new LinkedHashMap<String, Path>();
		String prop = systemContext.getProperty("oracle.net.tns_admin");
		if (prop != null && !prop.isEmpty()) {
			found.put("oracle.net.tns_admin", systemContext.getPath(prop));
		}
		String ta = systemContext.getenv("TNS_ADMIN");
		if (ta != null && !ta.isEmpty()) {
			found.put("TNS_ADMIN", systemContext.getPath(ta));
		}
		String oh = systemContext.getenv("ORACLE_HOME");
		if (oh != null && !oh.isEmpty()) {
			found.put("ORACLE_HOME", systemContext.getPath(oh, "network", "admin"));
		}
		for (Resolver r : resolvers) {
			Iterator<Path> it = r.locations(systemContext).iterator();
			// Example: a resolver named "registry" yielding two paths adds "registry" and then
			// "registry[1]".
			for (int i = 0; it.hasNext(); i++) {
				found.put(i == 0 ? r.name() : r.name() + "[" + i + "]", it.next());
			}
		}
		String home = systemContext.getProperty("user.home");
		// Unlike the sources above, an empty user.home is still added.
		if (home != null) {
			found.put("user.home", systemContext.getPath(home));
		}
		return found;
	}

	/** The first candidate holding a tnsnames file, or null. */
	public Path folder() {
		// Candidates that are plain files are skipped, since hasTns() accepts only folders.
		for (Path p : candidates().values()) {
			if (hasTns(p)) {
				return p;
			}
		}
		return null;
	}

	public Path file() {
		return file(folder());
	}

	/** The tnsnames file a path names: the path itself if a file, else tnsnames.ora in it; or null. */
	public Path file(Path path) {
		if (path == null) {
			return null;
		}
		// A path naming a regular file is returned as is, whatever its name.
		if (Files.isRegularFile(path)) {
			return path;
		}
		if (Files.isDirectory(path)) {
			try (Stream<Path> s = Files.list(path)) {
				// Listing order is not defined, so when a folder holds several names differing
				// only in case, which one comes back is not fixed; a listing error gives null just
				// like no match.
				return s.filter(p -> p.getFileName().toString().equalsIgnoreCase(TNSNAMES_ORA)
						&& Files.isRegularFile(p)).findFirst().orElse(null);
			} catch (IOException e) {
				return null;
			}
		}
		return null;
	}

	/** True when path is a folder holding a tnsnames.ora (any case). */
	public static boolean hasTns(Path path) {
		// file(Path) only consults Files, so the global SystemContext used to build this throwaway
		// instance does not change the answer.
		return path != null && Files.isDirectory(path) && of(SystemContext.global()).file(path) != null;
	}

	public static final class Builder {
		private SystemContext systemContext;
		private List<Resolver> resolvers = new ArrayList<Resolver>();

		private Builder() {
		}

		/** Replaces the extra resolvers. */
		public Builder resolvers(List<Resolver> resolvers) {
			// Copies the list, so later changes to the caller's list do not reach the built
			// location.
			this.resolvers = new ArrayList<Resolver>(resolvers);
			return this;
		}

		public TnsLocation build() {
			return new TnsLocation(this);
		}
	}
}
