package com.oracle.pic.commons.configuration;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigException;
import com.typesafe.config.ConfigFactory;
import com.typesafe.config.ConfigIncludeContext;
import com.typesafe.config.ConfigIncluder;
import com.typesafe.config.ConfigIncluderClasspath;
import com.typesafe.config.ConfigIncluderFile;
import com.typesafe.config.ConfigObject;
import com.typesafe.config.ConfigParseOptions;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An implementation for type safe config files
 * <p>
 * This implementation tries to abuse interfaces and jdk {@link Proxy} capabilities to deliver a complete type safe
 * experience to {@link Config}.
 * <p>
 * TLDR; Create a config class interface (e.g. interface MyConfig { public boolean getUseCollectd(); } ) and
 * then create a config instance from a {@link Config} configuration file using
 * {@link TypeSafeConfigulator#injectConfigFromTypeSafeConfig}
 */
public class TypeSafeConfigulator {

    private static final Logger log = LoggerFactory.getLogger(TypeSafeConfigulator.class);

    /**
     * Simply loads the {@link Config} object. Loads either from a local path, or classpath, and reads any
     * include files from the same path / classpath location.
     *
     * @param configName path in relation to the classpath
     * @return a loaded {@link Config} object that is fully resolved
     */
    public static Config loadConfigFromPathOrClasspath(String configName) {
        ConfigReader config = new ConfigReader();
        return config.getResolvedConfig(configName);
    }

    /**
     * A type safe function to inject a config class with a loaded {@link Config} configFile.
     *
     * @param type      the class type of the config class (e.g. MyConfigClass.class)
     * @param baseConfig the configFile with the details
     * @param <T>       the inferred type from the type parameter as passed to the configFile file
     * @return a T object that is a Proxy instance of the type of {@link T}
     */
    public static <T> T injectConfigFromTypeSafeConfig(Class<T> type, Config baseConfig) {
        InvocationHandler handler = TypeSafeConfigProxy.createProxy(type, baseConfig);
        // The handler already holds all parsed values, so parse errors surface here and getter
        // calls only read the map.
        return (T) Proxy.newProxyInstance(type.getClassLoader(),
                new Class<?>[]{type},
                handler);
    }

    /**
     * Loads and creates a configClass with the full set of configuration details from a local/classpath file
     *
     * @param type       the class type of the config class (e.g. MyConfigClass.class)
     * @param configName the path of the root config file to load
     * @param <T>        the inferred type from the type parameter as passed to the configFile file
     * @return a T object that is a Proxy instance of the type of {@link T}
     */
    public static <T> T injectConfigFromPathOrClasspath(Class<T> type, String configName) {
        Config baseConfig = loadConfigFromPathOrClasspath(configName);
        return injectConfigFromTypeSafeConfig(type, baseConfig);
    }

    private static class ConfigReader extends TypeSafeReader<String> {
        @Override
        protected Config getConfig(String arg) {
            File configFile = new File(arg);
            Config baseConfig;
            // Includes are resolved against the root file's directory. For a bare name like
            // "app.conf" the parent is null, and File(null, child) resolves the include against
            // the working directory.
            ConfigParseOptions configOptions =
                ConfigParseOptions.defaults().setIncluder(
                    new PathBasedConfigInclude(configFile.getParentFile()));
            // An existing file on disk wins over a classpath resource with the same name.
            if (configFile.exists()) {
                log.info("Loading Config from file: {}", configFile.getAbsolutePath());
                // Parse any thing, we accept conf,json,properties
                baseConfig = ConfigFactory.parseFileAnySyntax(configFile, configOptions);
            } else {
                log.info("Loading Config from classpath: {}", arg);
                // Parse any thing, we accept conf,json,properties
                baseConfig = ConfigFactory.parseResourcesAnySyntax(arg,
                        configOptions);
            }
            return baseConfig;
        }
    }

    /**
     * An implementation for {@link ConfigIncluder} that prioritized local files
     */
    public static class PathBasedConfigInclude
            implements ConfigIncluder, ConfigIncluderClasspath, ConfigIncluderFile {

        private static final Logger log = LoggerFactory.getLogger(PathBasedConfigInclude.class);

        private final File basePath;

        public PathBasedConfigInclude(File basePath) {
            this.basePath = basePath;
        }

        @Override
        public ConfigIncluder withFallback(ConfigIncluder fallback) {
            // The fallback is ignored. This includer handles every include itself.
            return this;
        }

        @Override
        public ConfigObject include(ConfigIncludeContext context, String what) {
            log.debug("Received request to include resource {}, {}", what, context.parseOptions()
                    .getOriginDescription());
            // A file relative to basePath is tried first, and the classpath is used only when that
            // file does not exist.
            File configFile = new File(basePath, what);
            ConfigObject cfg;
            cfg = tryIncludeFile(context, configFile);
            if (cfg == null) {
                cfg = includeResources(context, what);
            }
            return cfg;
        }

        @Override
        public ConfigObject includeResources(ConfigIncludeContext context, String what) {
            log.debug("including resource {}", what);
            // setAllowMissing(false) makes an absent source throw instead of yielding an empty
            // object. tryIncludeFile depends on that to detect a missing file.
            return ConfigFactory.parseResourcesAnySyntax(what, context.parseOptions().setAllowMissing(false))
                    .root();
        }

        @Override
        public ConfigObject includeFile(ConfigIncludeContext context, File file) {
            return ConfigFactory.parseFileAnySyntax(file, context.parseOptions().setAllowMissing(false))
                    .root();
        }

        //Private helper method that does three things:
        //1) If succeeds without exception, then return that value.
        //2) If fails with a FileNotFoundException, then return null.
        //3) If fails with any other type of exception, re-throw it as is.
        private ConfigObject tryIncludeFile(ConfigIncludeContext context, File file) {
            log.debug("Attempting to include file {}", file.getAbsolutePath());
            try {
                return includeFile(context, file);
            } catch (ConfigException.IO e) {
                //walk down the cause chain while the cause's class is a supertype of ConfigException.IO
                Throwable temp = e.getCause();
                while (null != temp &&
                        temp.getClass().isAssignableFrom(ConfigException.IO.class) &&
                        temp != temp.getCause()) {
                    temp = temp.getCause();
                }

                // Only a missing file falls back to the classpath. Any other IO failure
                // propagates.
                if (temp instanceof FileNotFoundException) {
                    return null;
                }
                throw e;
            }
        }
    }
}
