// Stand-in for the cloud SDK 1.x com.oracle.bmc.ConfigFileReader: reads ~/.oci/config-style INI files with [PROFILE] sections.
package com.oracle.bmc;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public final class ConfigFileReader {
    public static final String DEFAULT_PROFILE_NAME = "DEFAULT";
    public static final String DEFAULT_FILE_PATH = "~/.oci/config";

    private ConfigFileReader() {
    }

    public static ConfigFile parseDefault() throws IOException {
        return parseDefault(null);
    }

    /**
     * Only this one path is tried, while the SDK's reader also falls back to ~/.oraclebmc/config
     * when ~/.oci/config is absent.
     */
    public static ConfigFile parseDefault(String profile) throws IOException {
        String env = System.getProperty("oci.config.file", System.getenv("OCI_CONFIG_FILE"));
        return parse(env != null ? env : DEFAULT_FILE_PATH, profile);
    }

    public static ConfigFile parse(String configurationFilePath) throws IOException {
        return parse(configurationFilePath, null);
    }

    public static ConfigFile parse(String configurationFilePath, String profile) throws IOException {
        try (InputStream in = new FileInputStream(expandUserHome(configurationFilePath))) {
            return parse(in, profile);
        }
    }

    /** Reads the file; keys of the DEFAULT section apply to every profile unless the profile sets them. */
    public static ConfigFile parse(InputStream configurationStream, String profile) throws IOException {
        Map<String, Map<String, String>> sections = new HashMap<>();
        String current = null;
        BufferedReader reader = new BufferedReader(new InputStreamReader(configurationStream, StandardCharsets.UTF_8));
        String line;
        int lineNo = 0;
        while ((line = reader.readLine()) != null) {
            lineNo++;
            String trimmed = line.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                continue;
            }
            if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
                current = trimmed.substring(1, trimmed.length() - 1).trim();
                if (current.isEmpty()) {
                    throw new IllegalStateException("Empty profile name at line " + lineNo);
                }
                sections.computeIfAbsent(current, k -> new HashMap<>());
                continue;
            }
            int eq = trimmed.indexOf('=');
            if (eq <= 0) {
                throw new IllegalStateException("Invalid line " + lineNo + " in config file: " + trimmed);
            }
            if (current == null) {
                throw new IllegalStateException("Config value outside of a profile at line " + lineNo);
            }
            sections.get(current).put(trimmed.substring(0, eq).trim(), trimmed.substring(eq + 1).trim());
        }
        String wanted = profile == null ? DEFAULT_PROFILE_NAME : profile;
        if (!sections.containsKey(wanted)) {
            throw new IllegalArgumentException("No profile named " + wanted + " exists in the configuration file");
        }
        return new ConfigFile(sections.getOrDefault(DEFAULT_PROFILE_NAME, new HashMap<>()), sections.get(wanted), wanted);
    }

    static String expandUserHome(String path) {
        if (path.startsWith("~/")) {
            return Paths.get(System.getProperty("user.home"), path.substring(2)).toString();
        }
        return path;
    }

    public static final class ConfigFile {
        private final Map<String, String> defaults;
        private final Map<String, String> profileValues;
        private final String profile;

        ConfigFile(Map<String, String> defaults, Map<String, String> profileValues, String profile) {
            this.defaults = defaults;
            this.profileValues = profileValues;
            this.profile = profile;
        }

        /** The value of the key in the chosen profile, else in DEFAULT, else null. */
        public String get(String key) {
            String value = profileValues.get(key);
            return value != null ? value : defaults.get(key);
        }

        public String getProfile() { return profile; }
    }
}
