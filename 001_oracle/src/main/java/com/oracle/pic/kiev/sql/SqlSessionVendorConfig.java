/*
 * Immutable settings for one database session setup (credentials, JDBC URL, pool sizes and socket,
 * statement and query timeouts), built through a Lombok builder whose nested class supplies
 * defaults. Identity is narrower than the data: equals and hashCode look only at app name, JDBC
 * URL, user name and schema name, compared case-insensitively. Two configs that differ only in
 * password, version, pool or timeout values are therefore equal and collide as map keys.
 */
package com.oracle.pic.kiev.sql;

import java.time.Duration;
import java.util.Objects;

import lombok.NonNull;
import lombok.ToString;
import lombok.Value;

import org.apache.commons.lang3.StringUtils;

/**
 * Configuration information for a schema/vendor combination.
 */
@Value
@lombok.Builder(builderClassName = "Builder", toBuilder = true)
public class SqlSessionVendorConfig {
    public final static long DEFAULT_SOCKET_READ_TIMEOUT_MILLIS = Duration.ofMinutes(20).toMillis();
    public final static long NO_SOCKET_READ_TIMEOUT = -1L;
    public final static long DEFAULT_SOCKET_READ_CONNECT_TIMEOUT_MILLIS = Duration.ofSeconds(30).toMillis();
    public final static long NO_SOCKET_CONNECT_TIMEOUT = -1L;
    public final static boolean DEFAULT_ESCAPE_PROCESSING = true;
    public final static int DEFAULT_DEFAULT_QUERY_TIMEOUT_SECONDS = 0;

    private final @NonNull String version;
    private final @NonNull String appName;
    private final @NonNull String schemaName;
    private final @NonNull String userName;

    /**
     * Kept out of the generated toString so printing or logging a config does not show it.
     */
    @ToString.Exclude
    private final @NonNull String password;
    private final @NonNull String jdbcURL;

    private final int failoverRetryTimeSeconds;
    private final int maxIdleTime;
    private final int maxPoolSize;
    private final long socketReadTimeoutMs;
    private final long socketConnectTimeoutMs;

    private final boolean escapeProcessingEnabled;
    /**
     * Boxed so it can be null: the builder leaves it null when never set, while primitive fields
     * with no Builder default come out as zero.
     */
    private final Integer statementCacheSize;

    private final int defaultQueryTimeoutSeconds;

    /**
     * Version, password and every numeric or boolean setting play no part, so a copy made with
     * toBuilder and given a new timeout still equals the original.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || !(o instanceof SqlSessionVendorConfig)) {
            return false;
        }

        SqlSessionVendorConfig that = (SqlSessionVendorConfig) o;

        // Compare only app name, JDBC URL, user name and schema name, ignoring case.
        if (!StringUtils.equalsIgnoreCase(appName, that.appName)) {
            return false;
        }

        if (!StringUtils.equalsIgnoreCase(jdbcURL, that.jdbcURL)) {
            return false;
        }

        if (!StringUtils.equalsIgnoreCase(userName, that.userName)) {
            return false;
        }

        if (!StringUtils.equalsIgnoreCase(getSchemaName(), that.getSchemaName())) {
            return false;
        }

        return true;
    }

    /**
     * Lowercases the same four fields that equals compares, so values equal ignoring case, such as
     * "App" and "APP", give the same hash, as the equals/hashCode contract requires.
     */
    @Override
    public int hashCode() {
        return Objects.hash(StringUtils.lowerCase(appName), StringUtils.lowerCase(jdbcURL),
                StringUtils.lowerCase(userName), StringUtils.lowerCase(getSchemaName()));
    }

    // Builder defaults; the remaining builder members are generated.
    public static class Builder {
        private long socketReadTimeoutMs = SqlSessionVendorConfig.DEFAULT_SOCKET_READ_TIMEOUT_MILLIS;
        private long socketConnectTimeoutMs = SqlSessionVendorConfig.DEFAULT_SOCKET_READ_CONNECT_TIMEOUT_MILLIS;
        private boolean escapeProcessingEnabled = true;
        private int defaultQueryTimeoutSeconds = 0;
    }
}
