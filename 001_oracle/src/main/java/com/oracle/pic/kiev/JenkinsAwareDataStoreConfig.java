package com.oracle.pic.kiev;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.annotations.VisibleForTesting;

import java.util.Properties;
import java.util.regex.Pattern;

/**
 * A convenience class that transparently provides the correct JDBC URL and user name from the system environment
 * (for Jenkins builds) or from the given configuration.
 * @deprecated
 */
@Deprecated
public class JenkinsAwareDataStoreConfig extends DirectDbStoreConfig {

    /**
     * Passed in rather than read directly, so a subclass can stand in for the process environment.
     */
    public static class Environment {
        public String getenv(String name) {
            return System.getenv(name);
        }
    }

    public static final String ENV_JENKINS_URL = "JENKINS_URL";
    public static final String ENV_JENKINS_BUILD_NUMBER = "BUILD_NUMBER";
    public static final Environment DEFAULT_ENV = new Environment();
    public static final String SYS_PROP_KIEV_JDBC_CONNECTION_URL = "KIEV_JDBC_CONNECTION_URL";

    private static final String USER_NAME_FORMAT = "TEST_%s_%s";
    private static final int MAX_USER_NAME_LENGTH = 30;
    /**
     * The user name for an empty job and a four-digit build is "TEST__9999" (10 characters), so
     * job names may use at most 30 - 10 = 20 characters.
     */
    private static final int MAX_JENKINS_JOB_NAME_LENGTH =
            MAX_USER_NAME_LENGTH - generateBuildSpecificUserName("", "9999").length();
    /**
     * Must stay below MAX_JENKINS_JOB_NAME_LENGTH, because static fields initialize in declaration
     * order and that field is not a compile-time constant. The result is [A-Za-z0-9_]{1,20}.
     */
    private static final String VALID_JENKINS_JOB_NAME_PATTERN_STRING =
            "[A-Za-z0-9_]{1," + MAX_JENKINS_JOB_NAME_LENGTH + "}";
    private static final Pattern VALID_JENKINS_JOB_NAME_PATTERN =
            Pattern.compile(VALID_JENKINS_JOB_NAME_PATTERN_STRING);

    @VisibleForTesting
    protected JenkinsAwareDataStoreConfig(DirectDbStoreConfig config, String jenkinsJobName, Environment env,
            Properties systemProperties) {
        // Java requires the super call first, so these values are resolved before the job name
        // check below; in Jenkins, an over-long name can fail first in getJenkinsUser.
        super(config.getStoreName(),
                config.getAppName(),
                getJDBCURL(config, systemProperties, env),
                getUserName(config, env, jenkinsJobName),
                getPassword(config, env, jenkinsJobName));
        checkArgument(VALID_JENKINS_JOB_NAME_PATTERN.matcher(jenkinsJobName).matches(),
                "jenkinsJobName is not formatted correctly. It must match the pattern \"%s\".",
                VALID_JENKINS_JOB_NAME_PATTERN_STRING);
    }

    @Deprecated
    public JenkinsAwareDataStoreConfig(DirectDbStoreConfig config, String jenkinsJobName) {
        // Reads the real process environment and JVM system properties.
        this(config, jenkinsJobName, DEFAULT_ENV, System.getProperties());
    }

    private static boolean inJenkins(Environment env) {
        // Only the presence of JENKINS_URL matters; its value, even empty, is not checked.
        return env.getenv(ENV_JENKINS_URL) != null;
    }

    private static String getRequiredEnvVariable(Environment env, String name) {
        // A missing variable throws NullPointerException naming the variable.
        return checkNotNull(env.getenv(name), "Environment variable %s must not be null", name);
    }

    private static String getRequiredSystemProperty(Properties systemProperties, String name) {
        return checkNotNull(systemProperties.getProperty(name), "System property %s must not be null", name);
    }

    private static String getJenkinsUser(Environment env, String jenkinsJobName) {
        String buildNumber = getRequiredEnvVariable(env, ENV_JENKINS_BUILD_NUMBER);
        String user = generateBuildSpecificUserName(jenkinsJobName, buildNumber);
        // The pattern only assumes four-digit build numbers. For example, a 20-character job with
        // build 10000 yields 31 characters and fails here.
        checkArgument(user.length() <= MAX_USER_NAME_LENGTH, "User name resolved to a String longer than 30 characters: %s", user);
        return user;
    }

    private static String generateBuildSpecificUserName(String jenkinsJobName, String buildNumber) {
        // For example, job "nightly" and build "42" give "TEST_nightly_42".
        return String.format(USER_NAME_FORMAT, jenkinsJobName, buildNumber);
    }

    private static String getJDBCURL(DirectDbStoreConfig config, Properties systemProperties, Environment env) {
        if (inJenkins(env)) {
            return getRequiredSystemProperty(systemProperties, SYS_PROP_KIEV_JDBC_CONNECTION_URL);
        } else {
            return config.getJDBCURL();
        }
    }

    private static String getUserName(DirectDbStoreConfig config, Environment env, String jenkinsJobName) {
        if (inJenkins(env)) {
            return getJenkinsUser(env, jenkinsJobName);
        } else {
            return config.getUserName();
        }
    }

    private static String getPassword(DirectDbStoreConfig config, Environment env, String jenkinsJobName) {
        if (inJenkins(env)) {
            // In Jenkins the password is the same generated string as the user name.
            return getJenkinsUser(env, jenkinsJobName);
        } else {
            return config.getPassword();
        }
    }

    /**
     * Updates an existing DirectDbStoreConfig object to have the jdbcUrl, userName, and password provided by the
     * Jenkins environment if the system is currently running in a Jenkins build.
     *
     * @param env A class representing the system environment.
     * @param systemProperties The system properties to use.
     * @param buildJobName The Jenkins job identifier.  It must match the pattern {@code [A-Za-z0-9_]{1,20}}.
     * @param config The config to update.
     * @param <T> The type of config (a sub-type of {@link DirectDbStoreConfig}).
     * @return {@code config}, updated to know about anything in the system environment that is relevant to connecting
     *      to the database.
     */
    public static <T extends DirectDbStoreConfig> T override(Environment env,
                                                             Properties systemProperties,
                                                             String buildJobName,
                                                             T config) {
        // The job name is checked even outside Jenkins, where it is otherwise unused.
        checkArgument(VALID_JENKINS_JOB_NAME_PATTERN.matcher(buildJobName).matches(),
                "buildJobName is not formatted correctly. It must match the pattern \"%s\".",
                VALID_JENKINS_JOB_NAME_PATTERN_STRING);
        // Each getter reads from config. The password is resolved after setUserName, and outside
        // Jenkins it still comes from config's own password.
        config.setJDBCURL(getJDBCURL(config, systemProperties, env));
        config.setUserName(getUserName(config, env, buildJobName));
        config.setPassword(getPassword(config, env, buildJobName));
        return config;
    }
}
