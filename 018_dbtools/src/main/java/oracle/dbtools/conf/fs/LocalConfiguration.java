package oracle.dbtools.conf.fs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Map;

import oracle.dbtools.common.util.IOStreamsProvider;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.conf.HasOverrides;
import oracle.dbtools.conf.WalletAdaptor;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * A filesystem based configuration.
 * <p>
 * The <code>LocalConfiguration</code> provides access to a global configuration,
 * as well as connection pool configurations and also access to any defined
 * secret.
 */
public class LocalConfiguration implements Configuration, HasOverrides {
	private final Configuration conf;
	private final Path path;
	private final Path settings;
	private final Map<String,String> overrides;

	private static final String GLOBAL_CONF_PATH = "global/settings.xml";
	private static final String LEGACY_CONF_PATH = "defaults.xml";

	/**
	 * Creates a new <code>LocalConfiguration</code>.
	 * 
	 * @param log Log instance
	 * @param confFolder the directory containing the settings file
	 * @throws IOException Thrown if a problem occurred reading from the configuration folder
	 */
	public LocalConfiguration(Log log, Path confFolder) throws IOException {
		this(log,confFolder,null,Collections.emptyMap());
	}

	/**
	 * Creates a new <code>LocalConfiguration</code>.
	 * 
	 * @param log Log instance
	 * @param confFolder the directory containing the settings file
	 * @param wallet a secret wallet, may be <code>null</code>
	 * @param overrides values that override those in the given settings file, may be empty
	 * @throws IOException Thrown if a problem occurred reading from the configuration folder
	 */
	public LocalConfiguration(Log log, Path confFolder, Wallet wallet, Map<String,String> overrides) throws IOException {
		this.overrides = overrides;
		Path path = null;
		// settings always names the global file, even when only the legacy defaults.xml exists and
		// is the one read, so set and remove write to global/settings.xml. The global file wins
		// when both exist.
		settings = confFolder.resolve(GLOBAL_CONF_PATH);
		if (Files.exists(settings)) {
			path = settings;
		} else {
			Path legacySettings = confFolder.resolve(LEGACY_CONF_PATH);
			if (Files.exists(legacySettings)) {
				path = legacySettings;
			} else {
				if (Files.exists(confFolder)) {
					log.finer(MessageFormat.format("No global settings file exists, neither {0} or {1} exist", settings.toAbsolutePath().toString(), legacySettings.toAbsolutePath()));
				} else {
					log.fine(MessageFormat.format("The specified configuration folder: {0}, does not exist", confFolder.toAbsolutePath()));
				}
			}
		}

		// A missing settings file is not an error. The configuration starts empty and path stays
		// null, which toString shows.
		ConfigurationMap explicit = (path == null) ? ConfigurationMap.empty() : ConfigurationMap.read(path);
		// Overrides are layered over the file's values. When the map is empty, the file's map is
		// used as is.
		ConfigurationMap withOverrides = overrides.isEmpty() ? explicit : explicit.modify().add(overrides).build();
		// Supplying a wallet adds conf.use.global.wallet=true on top of the file and the
		// overrides.
		ConfigurationMap conf = wallet != null ? withOverrides.modify().add("conf.use.global.wallet", "true").build() : withOverrides;
		this.conf = WalletAdaptor.from(log,conf,wallet);
		this.path = path;
	}

	@Override
	public boolean equals(Object obj) {
		return conf.equals(obj);
	}

	@Override
	public String get(String name) {
		return conf.get(name);
	}

	@Override
	public String get(String name, String defaultValue) {
		return conf.get(name, defaultValue);
	}

	@Override
	public String getPassword(String name) {
		return conf.getPassword(name);
	}

	@Override
	public int hashCode() {
		return conf.hashCode();
	}

	@Override
	public Iterable<String> propertyNames() {
		return conf.propertyNames();
	}

	/**
	 * Edits read and rewrite only the global settings file, never the legacy file or the
	 * overrides. This instance's values are not refreshed.
	 */
	public void remove(String name) throws IOException {
		ConfigurationMap conf = ConfigurationMap.read(settings);
		ConfigurationMap modified = conf.modify().remove(name).build();
		write(modified);
	}

	public void set(String name, String value) throws IOException {
		ConfigurationMap conf = ConfigurationMap.read(settings);
		ConfigurationMap modified = conf.modify().add(name, value).build();
		write(modified);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("LocalConfiguration [path=");
		builder.append(path);
		builder.append(", conf=");
		builder.append(conf);
		builder.append("]");
		return builder.toString();
	}

	private void write(ConfigurationMap conf) throws IOException {
		// The parent directory (global) is created first so the first write into a fresh
		// configuration folder can succeed.
		oracle.dbtools.common.util.Files.mkdirs(settings.getParent());
		try (OutputStream out = oracle.dbtools.common.util.Files.outputStream(settings);
			 InputStream in = conf.asInputStream()) {
			IOStreamsProvider.getInstance().copy(in, out);
		}
	}

	@Override
	public Map<String, String> overrides() {
		return overrides;
	}
}
