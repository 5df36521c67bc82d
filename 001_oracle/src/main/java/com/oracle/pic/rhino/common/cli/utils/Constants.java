package com.oracle.pic.rhino.common.cli.utils;

import java.nio.file.Path;
import java.nio.file.Paths;

public class Constants {

    // File location and entries
    public static final String CONFIG_DIR = System.getProperty("user.home") + "/.oci";
    /**
     * Built from user.home when the class loads; for example, /home/u gives /home/u/.oci/config.
     */
    public static final String CONFIG_FILE = CONFIG_DIR + "/config";
    public static final String DEFAULT_PROFILE = "DEFAULT";
    public static final String NOT_APPLICABLE = "NotApplicable";

    // appliance configuration

    // Base directory for storing all appliance configs
    public static final Path XA_CONFIGS_BASE_DIR = Paths.get(CONFIG_DIR).resolve("appliance_configs");

    // The default path of the keystore file for appliance. Note this may NOT exist
    public static final Path XA_KEYSTORE_PATH = XA_CONFIGS_BASE_DIR.resolve("appliance_keystore");

    // Keystore password for the appliance keystore file, it is the default keystore password.
    public static final String XA_KEYSTORE_PASSWORD = "changeit";

    // properties constants
    public static final String JVM_TRUST_STORE = "javax.net.ssl.trustStore";
    /**
     * Both are JSSE system property names read by the default SSL setup; importCertificate sets
     * them after an import.
     */
    public static final String JVM_TRUST_STORE_PWD = "javax.net.ssl.trustStorePassword";

    /**
     * Equal to the JDK's default password for its bundled trust stores.
     */
    public static final String JVM_TRUST_STORE_PWD_VALUE = "changeit";
    public static final String JAVA_HOME = "java.home";
    public static final String JAVA_CLASS_PATH = "java.class.path";

    // CLI resource and version
    public static final String CLI_RESOURCE          = "cli";
    public static final String CLI_VERSION_KEY       = "CLI_VERSION";
    public static final String CLI_GIT_HASH_KEY      = "GIT_HASH";
    public static final String CLI_GIT_HASH_DEFAULT_VAL = "DEV_NO_HASH";
    /**
     * Appends a value after the version text; "abc" gives " ( abc )".
     */
    public static final String CLI_VERSION_FORMATTER = " ( %s )";

    // download folder
    public static final String DOWNLOAD_FOLDER = "~/.oci/downloads";

    // sanitize logs operation constants
    public static final String TH_LOGS_SANITIZE_LOG_BUCKET_NAME = "sanitize-logs";

}
