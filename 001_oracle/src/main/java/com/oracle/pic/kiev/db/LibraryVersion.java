/*
 * Loads /version.properties from the classpath root each time an instance is made, and exposes its
 * "version" entry. It also holds named release constants, with CURRENT_MAJOR set to 0.4.0.
 */
package com.oracle.pic.kiev.db;

import com.oracle.pic.kiev.exceptions.KievInternalException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Provides the library version read from the bundled version properties.
 * Versions for each particular major/minor version are written out as V_x_y_z
 */
public class LibraryVersion {
    private static final String VERSION_PATH = "/version.properties";
    private static final String VERSION_KEY = "version";

    public static final String V_0_0_8 = "0.0.8";
    public static final String V_0_1_0 = "0.1.0";
    public static final String V_0_2_0 = "0.2.0";
    public static final String V_0_4_0 = "0.4.0";
    public static final String V_1_0_0 = "1.0.0";

    public static final String CURRENT_MAJOR = V_0_4_0;

    private Properties props;

    LibraryVersion() {
        // If the resource is missing, the stream is null and load fails with NullPointerException,
        // which this catch does not wrap.
        try (InputStream versionStream = this.getClass().getResourceAsStream(VERSION_PATH)) {
            props = new Properties();
            props.load(versionStream);
        } catch (IOException ioe) {
            throw new KievInternalException("Unable to load project version", ioe);
        }
    }

    String getFullVersion() {
        // Returns null if the file has no "version" key.
        return props.getProperty(VERSION_KEY);
    }
}
