/*
 * Describes one setting immutably: its value type, default, description, scope flags and whether
 * it is documented. The static setting methods either return a Builder or build straight away.
 * modify starts a new Builder from an existing description, so a variant can be built while the
 * original stays unchanged. A Builder fixes the type and default when it is created, and only the
 * description, flags and status can change afterwards.
 */
package oracle.dbtools.plugin.api.conf;

import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * The description of a configuration setting: its value type, default, and where it may be set.
 */
public final class ConfigurationSetting {
	private final Class<?> type;
	private final Object defaultValue;
	private final Translatable description;
	private final boolean global;
	private final boolean override;
	private final ConfigurationStatus status;

	private ConfigurationSetting(Builder b) {
		this.type = b.type;
		this.defaultValue = b.defaultValue;
		this.description = b.description;
		this.global = b.global;
		this.override = b.override;
		this.status = b.status;
	}

	/**
	 * A text setting without default.
	 */
	public static Builder setting() {
		// Returns the Builder, not a setting, so flags can be set before build; the type is String
		// and the default null.
		return new Builder(String.class, null);
	}

	/**
	 * A setting whose type is that of its default.
	 */
	public static ConfigurationSetting setting(Object defaultValue) {
		// The type is the default's runtime class, so setting(30) gives Integer; a null default
		// throws NullPointerException here.
		return new Builder(defaultValue.getClass(), defaultValue).build();
	}

	public static ConfigurationSetting setting(Object defaultValue, Translatable description) {
		return new Builder(defaultValue.getClass(), defaultValue).description(description).build();
	}

	/**
	 * An explicit type allows a null default or a type wider than the default's own class.
	 */
	public static ConfigurationSetting setting(Class<?> type, Object defaultValue, Translatable description) {
		return new Builder(type, defaultValue).description(description).build();
	}

	public Class<?> type() {
		return type;
	}

	/**
	 * @return the default, <code>null</code> when there is none
	 */
	public Object defaultValue() {
		return defaultValue;
	}

	public Translatable description() {
		return description;
	}

	/**
	 * @return whether the setting belongs to the global configuration rather than a pool's
	 */
	public boolean global() {
		return global;
	}

	/**
	 * @return whether the setting may be given on the command line over the files
	 */
	public boolean override() {
		return override;
	}

	public ConfigurationStatus status() {
		return status;
	}

	public Builder modify() {
		// Copies every field, so modify().build() describes the same setting, but the type and
		// default cannot be changed this way.
		return new Builder(type, defaultValue).description(description).global(global).override(override)
				.status(status);
	}

	public static final class Builder {
		private final Class<?> type;
		private final Object defaultValue;
		private Translatable description;
		private boolean global;
		private boolean override;
		/**
		 * New settings are documented unless a status is set, and global and override start false.
		 */
		private ConfigurationStatus status = ConfigurationStatus.DOCUMENTED;

		private Builder(Class<?> type, Object defaultValue) {
			this.type = type;
			this.defaultValue = defaultValue;
		}

		public Builder description(Translatable description) {
			this.description = description;
			return this;
		}

		public Builder global(boolean global) {
			this.global = global;
			return this;
		}

		public Builder override(boolean override) {
			this.override = override;
			return this;
		}

		public Builder status(ConfigurationStatus status) {
			this.status = status;
			return this;
		}

		/**
		 * The setting copies the builder's fields once, so later builder changes do not affect
		 * settings already built.
		 */
		public ConfigurationSetting build() {
			return new ConfigurationSetting(this);
		}
	}
}
