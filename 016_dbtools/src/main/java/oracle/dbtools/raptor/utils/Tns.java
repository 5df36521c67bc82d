/*
 * Locates and reads the TNS configuration through a TnsLocation built from a SystemContext,
 * extended with two resolvers that search the Windows registry. Tns only delegates: folder(),
 * file() and candidates() ask the TnsLocation, and read() resolves the file and hands its stream
 * to TNSNames.read. Builder.systemContext is the normal way in; GLOBAL is built from the global
 * context when the class loads, and modify() copies the location into a new builder.
 * RegistryResolver walks the child keys of one registry node and yields each child's named value,
 * joined with an optional relative path, when it points at a folder holding TNS files.
 */
package oracle.dbtools.raptor.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import oracle.dbtools.core.system.SystemContext;
import oracle.dbtools.jdbc.tns.TNSNames;
import oracle.dbtools.jdbc.tns.TnsLocation;

public class Tns {

	private static final String ORACLE_REGISTRY_KEY = "SOFTWARE\\ORACLE";
	public static final String ORACLE_HOME = "ORACLE_HOME";
	public static final String TNS_ADMIN = "TNS_ADMIN";

	/**
	 * Reads each Oracle subkey's TNS_ADMIN value and uses it as the folder itself.
	 */
	private static final TnsLocation.Resolver TNS_ADMIN_REGISTRY = RegistryResolver.builder()
			.name(TNS_ADMIN)
			.path(ORACLE_REGISTRY_KEY)
			.build();

	/**
	 * Reads each Oracle subkey's ORACLE_HOME value and looks in network/admin below it.
	 */
	private static final TnsLocation.Resolver ORACLE_HOME_REGISTRY = RegistryResolver.builder()
			.name(ORACLE_HOME)
			.path(ORACLE_REGISTRY_KEY)
			.relativePath("network", "admin")
			.build();

	private static final List<TnsLocation.Resolver> REGISTRY_RESOLVERS = List.of(TNS_ADMIN_REGISTRY, ORACLE_HOME_REGISTRY);

	/**
	 * Must stay below REGISTRY_RESOLVERS, because static fields initialize in textual order and
	 * systemContext() reads that list.
	 */
	private static final Tns GLOBAL = Tns.builder()
			.systemContext(SystemContext.global())
			.build();

	private final TnsLocation tnsLocation;

	private Tns(Builder builder) {
		this.tnsLocation = builder.tnsLocation;
	}

	/**
	 * Prints the parsed entries, the chosen folder and file, and every search candidate; read()
	 * can run before the null check because it returns null itself when there is no folder.
	 */
	public static void main(String... args) throws Exception {
		PrintStream out = System.out;
		Tns tns = Tns.global();

		Path folder = tns.folder();
		Path file = tns.file();
		Map<String, Path> candidates = tns.candidates();
		TNSNames tnsNames = tns.read();

		if (folder == null) {
			out.println("No TNS configuration found");
		} else {
			out.println("TNS Configuration");
			out.println("=================");
			tnsNames.nsNames().forEach(name -> out.println(name + ": " + tnsNames.getTNSEntry(name).getConnectionDescriptor()));
			out.println();

			out.println("TNS Chosen Location");
			out.println("===================");
			out.println("TNS folder: " + folder);
			out.println("TNS file  : " + file);
			out.println();

			out.println("TNS Search Locations");
			out.println("====================");
			candidates.forEach((name, location) -> out.println(name + ": " + location));
			out.println();
		}
	}

	public static Builder builder() {
		return new Builder();
	}

	public static Tns global() {
		return GLOBAL;
	}

	public Builder modify() {
		return builder().tnsLocation(this.tnsLocation);
	}

	public Path folder() {
		return tnsLocation.folder();
	}

	public Path file() {
		return tnsLocation.file();
	}

	public Map<String, Path> candidates() {
		return tnsLocation.candidates();
	}

	public TNSNames read(Path path) throws IOException {
		// The path is handed to tnsLocation.file to pick the file, and null means none; the stream
		// opened below is closed once parsing ends.
		Path resolved = tnsLocation.file(path);
		if (resolved == null) {
			return null;
		}

		try (InputStream content = Files.newInputStream(resolved)) {
			return read(content);
		}
	}

	public TNSNames read(InputStream content) throws IOException {
		return TNSNames.read(content);
	}

	public TNSNames read() throws IOException {
		// Returns null when no folder was found; otherwise it reads the file that the folder
		// resolves to.
		Path folder = folder();
		if (folder == null) {
			return null;
		}

		return read(folder());
	}

	public static final class Builder {

		private TnsLocation tnsLocation;

		private Builder() {
		}

		public Builder systemContext(SystemContext systemContext) {
			// Builds the default location for the context, then gives it the two registry
			// resolvers through its modify builder.
			TnsLocation tnsLocation = TnsLocation.of(systemContext);
			TnsLocation withRegistryTnsResolver = tnsLocation
					.modify()
					.resolvers(registryResolvers())
					.build();
			return tnsLocation(withRegistryTnsResolver);
		}

		public Builder tnsLocation(TnsLocation tnsLocation) {
			this.tnsLocation = tnsLocation;
			return this;
		}

		public Tns build() {
			return new Tns(this);
		}
	}

	public static List<TnsLocation.Resolver> registryResolvers() {
		return REGISTRY_RESOLVERS;
	}

	static class RegistryResolver extends TnsLocation.Resolver.Base {

		private final WindowsRegistry.Node node;
		private final String[] relativePath;

		private RegistryResolver(Builder builder) {
			super(builder.name);
			this.node = builder.node;
			this.relativePath = builder.relativePath;
		}

		public static Builder builder() {return new Builder();}

		private boolean isWindows(SystemContext systemContext) {
			FileSystem fileSystem = systemContext.fileSystem();
			// A backslash separator is taken as Windows; no file system means not Windows, and
			// searchLocations then yields nothing.
			return fileSystem != null && "\\".equals(fileSystem.getSeparator());
		}

		private Path pathOf(SystemContext systemContext, WindowsRegistry.Node node, String key, String... relativePath) {
			// Returns null when the value is missing or the joined path has no TNS file, so only
			// usable folders reach the match list.
			String location = node.textValue(key);
			if (location != null) {
				Path path = systemContext.getPath(location, relativePath);
				if (TnsLocation.hasTns(path)) {
					return path;
				}
			}
			return null;
		}

		protected Stream<Path> searchLocations(SystemContext systemContext) {
			if (isWindows(systemContext)) {
				ArrayList<Path> matches = new ArrayList<>();
				// Each child key of the node is one candidate, visited in the order keys() returns
				// them; every hit is returned, not just the first.
				Set<String> children = node.keys();

				for (String childKey : children) {
					WindowsRegistry.Node child = node.node(childKey);
					Path path = pathOf(systemContext, child, this.name(), this.relativePath);
					if (path != null) {
						matches.add(path);
					}
				}
				return matches.stream();
			}
			return Stream.empty();
		}

		public static final class Builder {

			/**
			 * Defaults: the shared registry, the local machine root, the ORACLE_HOME value name
			 * and no relative path.
			 */
			private WindowsRegistry registry = WindowsRegistry.instance();
			private WindowsRegistry.KeyHandle keyHandle = WindowsRegistry.StandardKeyHandle.LOCAL_MACHINE;
			private WindowsRegistry.Node node;
			private String name = ORACLE_HOME;
			private String[] relativePath = new String[0];

			private Builder() {
			}

			public Builder keyHandle(WindowsRegistry.KeyHandle keyHandle) {
				this.keyHandle = keyHandle;
				return this;
			}

			/**
			 * The node is looked up at this call with the current registry and keyHandle, so those
			 * must be set before path() to take effect.
			 */
			public Builder path(CharSequence path) {
				WindowsRegistry.Node node = registry.node(keyHandle, path.toString());
				return node(node);
			}

			public Builder relativePath(String... relativePath) {
				this.relativePath = relativePath;
				return this;
			}

			public Builder registry(WindowsRegistry registry) {
				this.registry = registry;
				return this;
			}

			public Builder node(WindowsRegistry.Node node) {
				this.node = node;
				return this;
			}

			public Builder name(String name) {
				this.name = name;
				return this;
			}

			public RegistryResolver build() {
				return new RegistryResolver(this);
			}
		}
	}
}
