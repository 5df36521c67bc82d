/*
 * Immutable database connection settings, built through a Lombok builder that requires jdbcURL,
 * userName and password to be non-null and fills unset tuning fields from the class constants or
 * inline defaults. Two getters are computed on read: the schema name falls back to the user name,
 * and the minimum GC age adds the read age to the padding. toSqlSessionVendorConfig copies the
 * connection, pool, timeout and failover settings, plus a caller-supplied version and app name,
 * into a SqlSessionVendorConfig. The cache sizes and transaction-age values are not passed there
 * and are only exposed through getters.
 */
package com.oracle.pic.kiev.db;

import com.oracle.pic.kiev.sql.SqlSessionVendorConfig;

import lombok.Getter;
import lombok.NonNull;
import lombok.Value;

@Value
@lombok.Builder(builderClassName = "Builder")
public class OracleDbConfig {
    @Getter
    @NonNull
    private final String jdbcURL;
    @Getter
    @NonNull
    private final String userName;
    @Getter
    @NonNull
    private final String password;
    // If null, the user name is used as the schema name.
    @Getter
    private final String schemaName;
    @Getter
    @lombok.Builder.Default
    private final int maxIdleTime = DEFAULT_IDLE_TIME;

    @Getter
    @lombok.Builder.Default
    private final int maxPoolSize = DEFAULT_MAX_POOL_SIZE;

    @Getter
    @lombok.Builder.Default
    private final int socketReadTimeoutMs = DEFAULT_SOCKET_READ_TIMEOUT_MILLIS;

    // Time to wait on socket connection.
    @Getter
    @lombok.Builder.Default
    private final int socketConnectTimeoutMs = DEFAULT_SOCKET_CONNECT_TIMEOUT_MILLIS;

    /**
     * Has no builder default, so it is 0 when the builder never sets it.
     */
    @Getter
    private final int failoverRetryTimeSeconds;

    public static final int DEFAULT_MAX_POOL_SIZE = 20;
    public static final int DEFAULT_IDLE_TIME = 30;
    public static final int DEFAULT_SOCKET_READ_TIMEOUT_MILLIS = 300000; // 5m
    public static final int DEFAULT_SOCKET_CONNECT_TIMEOUT_MILLIS = 30000; // 30s
    public static final int DEFAULT_MAX_TRANSACTION_AGE_ALLOWED_READ_SECONDS = 3600; // 1h
    public static final int DEFAULT_PADDING_BETWEEN_READ_ALLOWED_AND_GC_SECONDS = 1800; // 30m

    @Getter
    @lombok.Builder.Default
    private final long maxTransactionAgeAllowedReadSeconds = DEFAULT_MAX_TRANSACTION_AGE_ALLOWED_READ_SECONDS;
    @Getter
    @lombok.Builder.Default
    private final long paddingInSecondsBetweenAllowedReadAndGC = DEFAULT_PADDING_BETWEEN_READ_ALLOWED_AND_GC_SECONDS;

    @Getter
    @lombok.Builder.Default
    private final int transactorCacheSize = 1_000;

    @Getter
    @lombok.Builder.Default
    private final int maxTransactionCacheAgeSec = 120;

    /**
     * This default of 0 is passed unchanged to the session config by toSqlSessionVendorConfig.
     */
    @Getter
    @lombok.Builder.Default
    private final int defaultQueryTimeoutSeconds = 0;

    /**
     * Sum of the two long settings; with the defaults, 3600 + 1800 gives 5400 seconds.
     */
    public long getGlobalMinAgeAllowedGCInSeconds() {
        return getMaxTransactionAgeAllowedReadSeconds() + getPaddingInSecondsBetweenAllowedReadAndGC();
    }

    /**
     * Written by hand, so Lombok does not generate this getter. toSqlSessionVendorConfig calls it,
     * so the user-name fallback also reaches the session config.
     */
    public String getSchemaName() {
        return schemaName == null ? userName : schemaName;
    }

    /**
     * The version and app name are not stored in this class, so each caller supplies them for the
     * built config.
     */
    public SqlSessionVendorConfig toSqlSessionVendorConfig(String version, String appName) {
        return SqlSessionVendorConfig
                .builder()
                .version(version)
                .jdbcURL(this.getJdbcURL())
                .appName(appName)
                .userName(this.getUserName())
                .password(this.getPassword())
                .schemaName(this.getSchemaName())
                .failoverRetryTimeSeconds(this.getFailoverRetryTimeSeconds())
                .maxIdleTime(this.getMaxIdleTime())
                .maxPoolSize(this.getMaxPoolSize())
                .socketReadTimeoutMs(this.getSocketReadTimeoutMs())
                .socketConnectTimeoutMs(this.getSocketConnectTimeoutMs())
                .defaultQueryTimeoutSeconds(defaultQueryTimeoutSeconds)
                .build();
    }
}
