/*
 * Collects the standalone server's configuration settings into one map keyed by setting name. Each
 * setting is a private static field carrying @Named. When the class is initialised, named() finds
 * those fields by reflection, and settings() hands out the resulting unmodifiable map. The HTTP
 * and HTTPS ports default to 8080 and 8443; the context path and doc root have no default.
 */
package oracle.dbtools.standalone;

import jakarta.inject.Named;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The settings of the standalone server.
 */
@Provides
public abstract class StandaloneSettings {
	private StandaloneSettings() {
	}

	public static final String HTTP_PORT = "standalone.http.port";
	public static final String HTTPS_PORT = "standalone.https.port";
	public static final String CONTEXT_PATH = "standalone.context.path";
	public static final String DOC_ROOT = "standalone.doc.root";

	@Named(HTTP_PORT)
	private static final ConfigurationSetting _HTTP_PORT = ConfigurationSetting.setting(8080,
			StandaloneMessages.from("DESCRIP_HTTP_PORT")).modify().global(true).build();

	@Named(HTTPS_PORT)
	private static final ConfigurationSetting _HTTPS_PORT = ConfigurationSetting.setting(8443,
			StandaloneMessages.from("DESCRIP_HTTPS_PORT")).modify().global(true).build();

	@Named(CONTEXT_PATH)
	private static final ConfigurationSetting _CONTEXT_PATH = ConfigurationSetting.setting()
			.description(StandaloneMessages.from("DESCRIP_CONTEXT_PATH")).global(true).build();

	@Named(DOC_ROOT)
	private static final ConfigurationSetting _DOC_ROOT = ConfigurationSetting.setting()
			.description(StandaloneMessages.from("DESCRIP_DOC_ROOT")).global(true).build();

	private static final Map<String, ConfigurationSetting> SETTINGS = named();

	/**
	 * @return the settings by name
	 */
	public static Map<String, ConfigurationSetting> settings() {
		return SETTINGS;
	}

	private static Map<String, ConfigurationSetting> named() {
		Map<String, ConfigurationSetting> settings = new LinkedHashMap<>();
		for (Field field : StandaloneSettings.class.getDeclaredFields()) {
			Named name = field.getAnnotation(Named.class);
			// Only static fields are read, since field.get(null) has no instance to read an
			// instance field from. If two fields carried the same name, the one read last would
			// win.
			if (name != null && Modifier.isStatic(field.getModifiers())) {
				try {
					settings.put(name.value(), (ConfigurationSetting) field.get(null));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return Collections.unmodifiableMap(settings);
	}
}
