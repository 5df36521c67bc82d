/*
 * Base for configuration readers. A subclass supplies the raw Config of a source; this class roots
 * it under rootKey (default "conf"), lays system-property overrides on top, resolves the whole
 * tree and strips the root again. read renders the result as compact JSON.
 */
package com.oracle.pic.commons.configuration;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigRenderOptions;
import com.typesafe.config.ConfigResolveOptions;

import lombok.Getter;
import lombok.NonNull;

/**
 * Reads a typesafe (HOCON) configuration from a source of type T and resolves it. Values are put
 * under a root key while resolving, so system properties "&lt;rootKey&gt;.path=value" override
 * them and environment variables fill ${?VAR} substitutions.
 */
public abstract class TypeSafeReader<T> {

    /**
     * Resolve what can be resolved and leave the rest for a later pass.
     */
    public static final ConfigResolveOptions ALLOW_UNRESOLVED = ConfigResolveOptions.defaults().setAllowUnresolved(true);

    /**
     * Resolve without consulting system properties and environment variables.
     */
    public static final ConfigResolveOptions NO_ENV_VARS = ConfigResolveOptions.noSystem();

    private static final String DEFAULT_ROOT_KEY = "conf";

    @Getter
    private final String rootKey;

    protected TypeSafeReader() {
        this(DEFAULT_ROOT_KEY);
    }

    protected TypeSafeReader(@NonNull String rootKey) {
        this.rootKey = rootKey;
    }

    /**
     * The unresolved configuration of the source.
     */
    protected abstract Config getConfig(T source);

    /**
     * The configuration of the source with overrides from system properties and substitutions
     * resolved.
     */
    public Config getResolvedConfig(T source) {
        Config rooted = getConfig(source).atKey(rootKey);
        // defaultOverrides wins over the source, so -Dconf.port=9000 replaces port under the
        // default root key. resolve uses default options, so a required substitution that stays
        // unresolved throws ConfigException.
        return ConfigFactory.defaultOverrides().withFallback(rooted).resolve().getConfig(rootKey);
    }

    /**
     * The resolved configuration of the source as JSON.
     */
    public String read(T source) {
        // Concise rendering drops comments and formatting, giving one-line JSON.
        return getResolvedConfig(source).root().render(ConfigRenderOptions.concise());
    }
}
