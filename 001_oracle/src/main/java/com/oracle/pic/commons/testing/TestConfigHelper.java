package com.oracle.pic.commons.testing;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.oracle.pic.commons.configuration.TypeSafeResourceReader;

import java.io.IOException;

/**
 * A helper to read test configs using the old style getConfig method.
 */
public final class TestConfigHelper {

    private static final String TEST_CONFIG_FORMAT = "testConfigs/%s.conf";

    /**
     * Parse a JSON test config, located by the test class name, to the given class instance.
     */
    @Deprecated
    public static <T> T getConfig(Class<?> testClass, Class<T> configClass) throws IOException {
        // The path is "testConfigs/" plus the fully qualified class name plus ".conf", e.g.
        // com.example.FooTest gives "testConfigs/com.example.FooTest.conf". Nested classes keep
        // the '$' in the name.
        final String path = String.format(TEST_CONFIG_FORMAT, testClass.getName());
        final String json = new TypeSafeResourceReader().read(path);
        // The text is parsed as JSON into configClass, so it must be valid JSON for that class.
        return new ObjectMapper().readValue(json, configClass);
    }

    /**
     * Overload with an explicit resource path.
     */
    public static <T> T getConfig(String resource, Class<T> configClass) throws IOException {
        final String json = new TypeSafeResourceReader().read(resource);
        return new ObjectMapper().readValue(json, configClass);
    }

    private TestConfigHelper() {
        // This throws even when the constructor is reached through reflection, so no instance can
        // ever exist.
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

}
