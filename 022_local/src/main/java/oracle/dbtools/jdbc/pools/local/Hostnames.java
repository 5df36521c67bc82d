/*
 * Reads and holds the set of host names a pool folder declares, for matching requests by host.
 * Checking for the file and reading it are separate static steps. read throws IOException when the
 * file cannot be read. The set is immutable and has value equality.
 */
package oracle.dbtools.jdbc.pools.local;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import oracle.dbtools.common.util.Files;

/**
 * The host names a pool serves, from the file <code>hostnames</code> of its folder: one host name a
 * line; blank lines and lines starting with <code>#</code> are skipped. Names are kept in lower case.
 */
final class Hostnames {
	private static final String FILE = "hostnames";

	private final Set<String> hosts;

	private Hostnames(Set<String> hosts) {
		// The wrapped set is created inside read and never handed out elsewhere, so the
		// unmodifiable view cannot change.
		this.hosts = Collections.unmodifiableSet(hosts);
	}

	static boolean hasHostnames(Path poolFolder) {
		return Files.exists(poolFolder.resolve(FILE));
	}

	static Hostnames read(Path poolFolder) throws IOException {
		Set<String> hosts = new LinkedHashSet<>();
		// readAllLines decodes the file as UTF-8 and loads it whole.
		for (String line : java.nio.file.Files.readAllLines(poolFolder.resolve(FILE))) {
			String host = line.trim();
			if (!host.isEmpty() && !host.startsWith("#")) {
				// Lines are trimmed and lower-cased with the root locale, so " Sales.Local " and
				// "sales.local" collapse into one entry. File order is kept by the LinkedHashSet.
				hosts.add(host.toLowerCase(Locale.ROOT));
			}
		}
		return new Hostnames(hosts);
	}

	Set<String> hosts() {
		return hosts;
	}

	@Override
	public boolean equals(Object obj) {
		// Set equality ignores order, so the same names in a different line order are equal.
		return obj instanceof Hostnames && ((Hostnames) obj).hosts.equals(hosts);
	}

	@Override
	public int hashCode() {
		return hosts.hashCode();
	}

	@Override
	public String toString() {
		return hosts.toString();
	}
}
