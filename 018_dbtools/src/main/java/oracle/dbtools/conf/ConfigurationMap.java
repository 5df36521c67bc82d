/*
 * Keeps configuration names and values in a name-sorted, unmodifiable map. The map is read from an
 * XML properties file, changed only through a Builder that copies the values and builds a new
 * instance, and written back by asInputStream in name order. The shared empty instance stands for
 * a file that does not exist.
 */
package oracle.dbtools.conf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import oracle.dbtools.plugin.api.conf.Configuration;

/**
 * A configuration held in memory, read from and written as an XML properties document
 * (<code>&lt;properties&gt;&lt;entry key="name"&gt;value&lt;/entry&gt;...</code>), the format of
 * <code>settings.xml</code> and the other configuration files.
 */
public final class ConfigurationMap implements Configuration {
	private static final ConfigurationMap EMPTY = new ConfigurationMap(new TreeMap<>());

	private final Map<String, String> values;

	private ConfigurationMap(Map<String, String> values) {
		// The map is wrapped rather than copied, so callers must hand over a map no one else
		// changes. read and Builder.build both pass fresh TreeMaps, which also keeps propertyNames
		// in sorted order.
		this.values = Collections.unmodifiableMap(values);
	}

	public static ConfigurationMap empty() {
		return EMPTY;
	}

	/**
	 * Reads a configuration file; a file that does not exist yet reads as empty, so the first
	 * edit of a fresh configuration folder can start from it.
	 */
	public static ConfigurationMap read(Path file) throws IOException {
		if (!oracle.dbtools.common.util.Files.exists(file)) {
			return EMPTY;
		}
		try (InputStream in = oracle.dbtools.common.util.Files.inputStream(file)) {
			Properties properties = new Properties();
			properties.loadFromXML(in);
			Map<String, String> values = new TreeMap<>();
			// Only entries whose key and value are both strings are taken, which covers everything
			// loadFromXML produces.
			for (String name : properties.stringPropertyNames()) {
				values.put(name, properties.getProperty(name));
			}
			return new ConfigurationMap(values);
		}
	}

	@Override
	public String get(String name) {
		return values.get(name);
	}

	/**
	 * A plain configuration keeps secrets as values of their own name.
	 */
	@Override
	public String getPassword(String name) {
		return values.get(name);
	}

	@Override
	public Iterable<String> propertyNames() {
		return values.keySet();
	}

	/**
	 * Returns the unmodifiable view itself, so callers cannot change the configuration through it.
	 */
	public Map<String, String> toMap() {
		return values;
	}

	/**
	 * @return the configuration as an XML properties document
	 */
	public InputStream asInputStream() throws IOException {
		Properties properties = new Properties() {
			private static final long serialVersionUID = 1L;

			// entries are written in name order, so a file changes only where a value changes
			@Override
			public synchronized java.util.Set<Map.Entry<Object, Object>> entrySet() {
				java.util.Set<Map.Entry<Object, Object>> sorted = new java.util.TreeSet<>(
						(a, b) -> a.getKey().toString().compareTo(b.getKey().toString()));
				sorted.addAll(super.entrySet());
				return Collections.synchronizedSet(sorted);
			}
		};
		properties.putAll(values);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The document is encoded as UTF-8 and carries no comment.
		properties.storeToXML(out, null, "UTF-8");
		return new ByteArrayInputStream(out.toByteArray());
	}

	public Builder modify() {
		return new Builder(values);
	}

	@Override
	public boolean equals(Object obj) {
		// Equality looks only at the values, so two maps read from different files with the same
		// entries are equal.
		return obj instanceof ConfigurationMap && ((ConfigurationMap) obj).values.equals(values);
	}

	@Override
	public int hashCode() {
		return values.hashCode();
	}

	@Override
	public String toString() {
		return values.toString();
	}

	/**
	 * Collects changes to a configuration.
	 */
	public static final class Builder {
		private final TreeMap<String, String> values;

		private Builder(Map<String, String> values) {
			// Copies the values so changes never reach the configuration the builder came from.
			this.values = new TreeMap<>(values);
		}

		public Builder add(String name, String value) {
			values.put(name, value);
			return this;
		}

		public Builder add(Map<String, String> values) {
			this.values.putAll(values);
			return this;
		}

		public Builder remove(String name) {
			values.remove(name);
			return this;
		}

		public ConfigurationMap build() {
			// Copies again, so later changes to this builder leave configurations already built
			// untouched.
			return new ConfigurationMap(new TreeMap<>(values));
		}
	}
}
