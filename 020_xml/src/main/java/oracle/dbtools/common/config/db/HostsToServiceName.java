/*
 * Locates the host-to-service-name file under a configuration folder and reads it afresh on every
 * call to mapping(), so changes to the file show without a new instance. lastModfiedTime lets a
 * caller see whether the file changed.
 */
package oracle.dbtools.common.config.db;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import oracle.dbtools.common.util.Files;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * The mapping of host names to database service names, in the file
 * <code>global/hosts_servicename.xml</code> of a configuration folder (one entry per host: key the
 * host name, value the service name). Host names are compared in lower case.
 */
public class HostsToServiceName {
	private static final String FILE = "global/hosts_servicename.xml";

	private final Log log;
	private final Path path;

	protected HostsToServiceName(Log log, Path configPath) {
		this.log = log;
		this.path = hostsServiceNameFile(configPath);
	}

	public static HostsToServiceName of(Log log, Path configPath) {
		return new HostsToServiceName(log, configPath);
	}

	public static Path hostsServiceNameFile(Path configPath) {
		return configPath.resolve(FILE);
	}

	public static boolean hasHostServicenameFile(Path configPath) {
		// A null folder gives false instead of throwing.
		return configPath != null && Files.exists(hostsServiceNameFile(configPath));
	}

	public Path path() {
		return path;
	}

	/**
	 * @return the mapping, empty when the file cannot be read
	 */
	public Map<String, String> mapping() {
		Map<String, String> mapping = new LinkedHashMap<>();
		try {
			// Keys are lower-cased with Locale.ROOT, so lookups do not depend on the locale; hosts
			// that differ only in case collapse to one entry, with the later one read winning.
			ConfigurationMap.read(path).toMap().forEach((host, service) -> mapping.put(host.toLowerCase(Locale.ROOT), service));
		} catch (IOException e) {
			// The failure is logged as a warning, not rethrown.
			log.warning(e);
		}
		return Collections.unmodifiableMap(mapping);
	}

	/**
	 * @return when the file was last changed, -1 when it cannot be told
	 */
	public long lastModfiedTime() {
		try {
			return Files.lastModified(path);
		} catch (IOException e) {
			return -1L;
		}
	}
}
