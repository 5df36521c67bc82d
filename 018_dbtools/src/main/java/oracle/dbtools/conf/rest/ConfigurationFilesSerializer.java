/*
 * Exports every regular .xml file under the configuration folder into a zip archive, in sorted
 * path order and under slash-separated relative names. Imports work in two steps:
 * storeConfigurationResource buffers each accepted entry in memory, and finish writes them all,
 * creating parent folders. Nothing reaches disk unless finish is called, and without a
 * configuration folder both directions do nothing.
 */
package oracle.dbtools.conf.rest;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.zip.ZipBuilder;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Serializes the XML files of the configuration folder (the global settings and the pools'
 * settings), named by their path in the folder, e.g. <code>global/settings.xml</code>. Wallets are
 * not exported. An update stores the archive's XML entries once the whole archive has been read.
 */
@Provides(ConfigurationSerializer.class)
public class ConfigurationFilesSerializer implements ConfigurationSerializer {
	private final Path folder;

	@Inject
	public ConfigurationFilesSerializer(@Optional @Named("conf-folder") Path folder) {
		this.folder = folder;
	}

	@Override
	public void retrieveConfiguration(ZipBuilder zip) throws IOException {
		if (folder == null || !Files.exists(folder)) {
			return;
		}
		List<Path> files;
		try (Stream<Path> walk = java.nio.file.Files.walk(folder)) {
			files = walk.filter(java.nio.file.Files::isRegularFile).filter(p -> p.toString().endsWith(".xml")).sorted()
					.collect(Collectors.toList());
		}
		for (Path file : files) {
			try (InputStream in = Files.inputStream(file)) {
				zip.add(name(folder.relativize(file)), in);
			}
		}
	}

	/**
	 * Joins the path's parts with a slash whatever the platform separator, e.g. global and
	 * settings.xml become global/settings.xml.
	 */
	private static String name(Path relative) {
		StringBuilder name = new StringBuilder();
		for (Path part : relative) {
			name.append(name.length() == 0 ? "" : "/").append(part);
		}
		return name.toString();
	}

	@Override
	public Updater startUpdate() {
		Map<Path, byte[]> pending = new LinkedHashMap<>();
		return new Updater() {
			@Override
			public boolean storeConfigurationResource(String name, InputStream content) throws IOException {
				// Entries that are not .xml, or that start with a slash, are left for other
				// serializers by returning false.
				if (folder == null || !name.endsWith(".xml") || name.startsWith("/")) {
					return false;
				}
				// Normalizing before the prefix check rejects names that climb out of the folder;
				// e.g. ../other.xml resolves outside it and returns false.
				Path target = folder.resolve(name).normalize();
				if (!target.startsWith(folder.normalize())) {
					return false;
				}
				// A later entry with the same target replaces the earlier bytes but keeps the
				// first entry's position in the write order.
				pending.put(target, content.readAllBytes());
				return true;
			}

			@Override
			public void finish() throws IOException {
				for (Map.Entry<Path, byte[]> file : pending.entrySet()) {
					Files.mkdirs(file.getKey().getParent());
					java.nio.file.Files.write(file.getKey(), file.getValue());
				}
				pending.clear();
			}
		};
	}
}
