package com.oracle.pic.kiev;

import static com.google.common.base.Preconditions.checkArgument;
import static org.apache.commons.lang3.StringUtils.isNotBlank;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.annotations.VisibleForTesting;
import com.oracle.pic.kiev.core.KievId;
import com.oracle.pic.kiev.db.OracleDataStore;
import com.oracle.pic.kiev.db.OracleDataStoreManager;
import com.oracle.pic.kiev.db.OracleDbConfig;
import com.oracle.pic.kiev.db.OracleTransactor;
import com.oracle.pic.kiev.db.TransactionCache;
import com.oracle.pic.kiev.db.TransactorState;
import com.oracle.pic.kiev.db.transactor.OracleTransactionHandler;
import com.oracle.pic.kiev.impl.RawDataStoreProxy;
import com.oracle.pic.kiev.tx.Transactor;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * A data store configuration class that lets the caller configure the connection properties and other parameters
 * related to the data store.
 *
 * @see OracleDataStore
 */
public class DirectDbStoreConfig extends DataStoreConfig {
    @JsonProperty
    private String jdbcURL;

    @JsonProperty
    private String userName;

    @JsonProperty
    private String password;

    /**
     * In seconds.
     */
    @JsonProperty
    private int maxIdleTime = 30;

    @JsonProperty
    private int maxPoolSize = 20;

    /**
     * 300,000 ms is 300 seconds; the connect timeout below is 30,000 ms, or 30 seconds.
     */
    @JsonProperty
    private int socketReadTimeoutMs = 300000;

    @JsonProperty
    private int socketConnectTimeoutMs = 30000;

    /**
     * Zero means no wait between failover retries.
     */
    @JsonProperty
    private int failoverRetryTimeSeconds = 0;

    /** The name of the Oracle schema to use. */
    @JsonProperty
    private String schemaName;

    // maxTransactionAgeAllowedRead: the max age of tx allowed to read (include insert/upsert)
    @JsonIgnore
    private long maxTransactionAgeAllowedReadSeconds = 60 * 60L;
    // A padding between maxTransactionAgeAllowedReadSeconds and gcMinAgeSeconds
    @JsonIgnore
    private long paddingInSecondsBetweenAllowedReadAndGC = 30 * 60L;
    /**
     * Has no JSON annotation and no range check on its setter.
     */
    private int transactorCacheSize = 1000;
    private int maxTransactionCacheAgeSec = 120;


    /**
     * Constructs a data store config object.
     * <p>
     * The fields {@code storeName}, {@code appName}, {@code jdbcURL}, {@code userName} <b>and</b> {@code password}
     * cannot be {@code null} or empty.
     * </p>
     *
     * @param storeName The name of the data store.
     * @param appName   The name of the client application that is using the data store.
     * @param jdbcURL   The JDBC connection URL to use to connect to the data store.
     * @param userName  The user name to use when connecting to the data store.
     * @param password  The password to use when connecting to the data store.
     */
    public DirectDbStoreConfig(String storeName, String appName, String jdbcURL, String userName, String password) {
        super(storeName, appName);
        // These reject only null and empty strings; whitespace-only values pass, unlike storeName
        // and appName.
        checkArgument(!StringUtils.isEmpty(jdbcURL));
        checkArgument(!StringUtils.isEmpty(userName));
        checkArgument(!StringUtils.isEmpty(password));

        this.jdbcURL = jdbcURL;
        this.userName = userName;
        this.password = password;
    }

    /**
     * For Jackson only; connection fields stay null until JSON supplies them.
     */
    private DirectDbStoreConfig() {}

    /**
     * Set the JDBC URL to use to connect to the server.
     * @param newUrl    The JDBC URL to use to connect to the server.
     */
    public void setJDBCURL(String newUrl) {
        // No validation here, unlike the constructor; null or empty values are accepted.
        this.jdbcURL = newUrl;
    }

    /**
     * Set the user name to use to connect to the server.
     * @param newUserName    The user name to use to connect to the server.
     */
    public void setUserName(String newUserName) {
        this.userName = newUserName;
    }

    /**
     * Set the password to use to connect to the server.
     * @param newPassword    The password to use to connect to the server.
     */
    public void setPassword(String newPassword) {
        this.password = newPassword;
    }

    /**
     * Gets the JDBC URL.
     * @return A JDBC URL.
     */
    public String getJDBCURL() {
        return jdbcURL;
    }

    /**
     * Gets the user name.
     * @return The user name.
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Gets the password.
     * @return The password.
     */
    public String getPassword() {
        return password;
    }

    /**
     * Returns the name of the Oracle schema to use for this configuration.
     *
     * @return The name of the Oracle schema, or the user name if none is set.
     */
    public String getSchemaName() {
        // An unset or empty schema falls back to the user name, so equals and toDbConfig see the
        // effective schema.
        if (this.schemaName == null || this.schemaName.isEmpty()) {
            return this.userName;
        }
        return schemaName;
    }

    /**
     * Sets the name of the Oracle schema to use for this configuration.
     *
     * @param schemaName The name of the Oracle schema or null if none is set.
     */
    public void setSchemaName(String schemaName) {
        if (schemaName == null) {
            this.schemaName = null;
        } else {
            // Stored trimmed. A value that is empty after trimming is kept as empty, and the
            // getter then falls back to the user name.
            this.schemaName = schemaName.trim();
            if (!this.schemaName.isEmpty()) {
                // Validation is given the argument as passed, not the trimmed value.
                BucketDescription.validateExistingIdentifier("Schema name", schemaName);
            }
        }
    }

    /**
     * Get the number of seconds a connection should be allowed to be open but idle in the pool before being closed and removed from the pool.
     * @return  The number of seconds idle connections live.
     */
    public int getMaxIdleTime() {
        return maxIdleTime;
    }

    /**
     * Set the number of seconds a connection should be allowed to be open but idle in the pool before being closed and removed from the pool.
     * @param maxIdleTimeSeconds    The number of seconds idle connections live.  Must not be negative.
     */
    public void setMaxIdleTime(int maxIdleTimeSeconds) {
        checkArgument(maxIdleTimeSeconds >= 0, "Max idle time must be greater than or equal to zero");
        this.maxIdleTime = maxIdleTimeSeconds;
    }

    /**
     * Set the number of seconds the database pool should wait between failover retries.
     * @param retryTimeSeconds  The number of seconds to wait between failover retry attempts.  Must not be negative.
     */
    public void setFailoverRetryTime(int retryTimeSeconds) {
        checkArgument(retryTimeSeconds >= 0, "Failover retry time must be greater than or equal to zero");
        this.failoverRetryTimeSeconds = retryTimeSeconds;
    }

    /**
     * Get the number of seconds the database pool should wait between failover retries.
     * @return  The number of seconds to wait between failover retry attempts.
     */
    public int getFailoverRetryTime() {
        return failoverRetryTimeSeconds;
    }

    /**
     * Gets the max number of database connections to keep in a connection pool.
     * @return The max number of database connections to keep in a connection pool.
     */
    public int getMaxPoolSize() {
        return maxPoolSize;
    }

    /**
     * Sets the max number of database connections to keep in a connection pool.
     * @param maxPoolSize The max number of database connections to keep in a connection pool.
     */
    public void setMaxPoolSize(int maxPoolSize) {
        checkArgument(maxPoolSize > 0, "maxPoolSize must be greater than zero");
        this.maxPoolSize = maxPoolSize;
    }

    /**
     * Sets the timeout for socket reads, defaults to 300 seconds.
     */
    public void setSocketReadTimeoutMs(int socketReadTimeoutMs) {
        checkArgument(socketReadTimeoutMs > 0, "socketReadTimeout must be greater than zero");
        this.socketReadTimeoutMs = socketReadTimeoutMs;
    }

    /**
     * Returns Timeout in milliseconds for socket read. Defaults to 300 seconds.
     */
    public int getSocketReadTimeoutMs() {
        return socketReadTimeoutMs;
    }

    /**
     * Sets the timeout for socket connects, defaults to 30 seconds.
     */
    public void setSocketConnectTimeoutMs(int socketConnectTimeoutMs) {
        checkArgument(socketConnectTimeoutMs > 0, "socketConnectTimeoutMs must be greater than zero");
        this.socketConnectTimeoutMs = socketConnectTimeoutMs;
    }

    /**
     * Returns Timeout in milliseconds for socket connect. Defaults to 30 seconds.
     */
    public int getSocketConnectTimeoutMs() {
        return socketConnectTimeoutMs;
    }

    public long getMaxTransactionAgeAllowedReadSeconds() {
        return maxTransactionAgeAllowedReadSeconds;
    }

    /**
     * Sets the max age of a transaction that is allowed to read. Must be larger than 0.
     */
    @VisibleForTesting
    void setMaxTransactionAgeAllowedReadSeconds(long value) {
        // Package-private, so this value changes only from the same package; JSON ignores the
        // field.
        checkArgument(value > 0, "maxTransactionAgeAllowedReadSeconds must be larger than 0.");
        this.maxTransactionAgeAllowedReadSeconds = value;
    }

    public long getPaddingInSecondsBetweenAllowedReadAndGC() {
        return paddingInSecondsBetweenAllowedReadAndGC;
    }

    /**
     * Sets the padding between maxTransactionAgeAllowedReadSeconds and gcMinAgeSeconds. Must be larger than 0.
     */
    @VisibleForTesting
    void setPaddingInSecondsBetweenAllowedReadAndGC(long value) {
        checkArgument(value > 0, "paddingInSecondsBetweenAllowedReadAndGC must be larger than 0.");
        this.paddingInSecondsBetweenAllowedReadAndGC = value;
    }

    /**
     * With the defaults this is 3600 + 1800 = 5400 seconds.
     */
    public long getGlobalMinAgeAllowedGCInSeconds() {
        return getMaxTransactionAgeAllowedReadSeconds() + getPaddingInSecondsBetweenAllowedReadAndGC();
    }

    public void setTransactorCacheSize(int transactorCacheSize) {
        this.transactorCacheSize = transactorCacheSize;
    }

    public int getTransactorCacheSize() {
        return transactorCacheSize;
    }

    public void setMaxTransactionCacheAgeSec(int maxTransactionCacheAgeSec) {
        // Accepts 1 to 599 seconds inclusive.
        checkArgument(maxTransactionCacheAgeSec > 0 && maxTransactionCacheAgeSec < 600);
        this.maxTransactionCacheAgeSec = maxTransactionCacheAgeSec;
    }

    public int getMaxTransactionCacheAgeSec() {
        return maxTransactionCacheAgeSec;
    }

    /**
     * Connects to the database using this configuration and returns a {@link DataStore}.
     */
    @Override
    public DataStore connect() {
        // Fails fast on a blank application name, before any database resources exist.
        checkArgument(isNotBlank(getAppName()), "Must provide an application name");

        OracleDataStore ods = new OracleDataStore(this, toDbConfig());
        KievId kievId = KievId.forDirectConnect(getStoreName());
        // If connecting or wiring the transactor fails, the store is closed and the same exception
        // is rethrown, so a failed call leaves nothing open.
        try {
            ods.connect();
            Transactor txor = new OracleTransactor(
                    ods,
                    new TransactionCache(kievId, ods, getTransactorCacheSize(), getMaxTransactionCacheAgeSec()),
                    OracleTransactionHandler.CLASSIC_HANDLER,
                    new TransactorState("host", "instance", -1L, -1L, false), false);
            // On success ods is not closed here; it is handed to the returned proxy.
            return new RawDataStoreProxy(kievId, ods, txor);
        } catch (Exception e) {
            ods.close();
            throw e;
        }
    }

    /**
     * Connects to the database using this configuration and returns a {@link DataStoreManager}.
     *
     * @return A data store manager.
     */
    @Override
    public DataStoreManager connectManager() {
        // Not connected or closed here. The manager is AutoCloseable, and the caller must close
        // it.
        OracleDataStoreManager odsm = new OracleDataStoreManager(this, toDbConfig());
        return odsm;
    }

    @Override
    public void initialize() {
        // A short-lived store used only for this one operation and always closed afterwards, even
        // when initialization throws.
        OracleDataStore ods = new OracleDataStore(this, toDbConfig());
        try {
            ods.initialize();
        } finally {
            ods.close();
        }
    }

    public void updateSchema() {
        // Same lifecycle as initialize: opened for one call and closed in finally.
        OracleDataStore ods = new OracleDataStore(this, toDbConfig());
        try {
            ods.updateSchema();
        } finally {
            ods.close();
        }
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }

        // Uses instanceof, so subclasses such as JenkinsAwareDataStoreConfig can compare equal to
        // a plain DirectDbStoreConfig.
        if(obj == null || !(obj instanceof DirectDbStoreConfig)) {
            return false;
        }

        final DirectDbStoreConfig that = (DirectDbStoreConfig)obj;

        // Identity covers store name, JDBC URL, user name and effective schema, all
        // case-insensitive. App name, password and tuning settings are ignored.
        if(!this.getStoreName().equalsIgnoreCase(that.getStoreName())) {
            return false;
        }

        if(!this.getJDBCURL().equalsIgnoreCase(that.getJDBCURL())) {
            return false;
        }

        if(!this.getUserName().equalsIgnoreCase(that.getUserName())) {
            return false;
        }

        // Compares effective schemas, so an unset schema equals one set explicitly to the user
        // name.
        if(!this.getSchemaName().equalsIgnoreCase(that.getSchemaName())) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {

        // The password is left out of the string form.
        return new ToStringBuilder(this)
                .append("clientType","directDB")
                .append("storeName", getStoreName())
                .append("appName", getAppName())
                .append("schema", getSchemaName())
                .append("jdbcURL", getJDBCURL())
                .append("userName", getUserName())
                .toString();
    }

    /**
     * Copies the connection and tuning settings into the database-layer config; a new one is built
     * for every connect, connectManager, initialize and updateSchema call.
     */
    public OracleDbConfig toDbConfig() {
        return OracleDbConfig.builder()
            .jdbcURL(getJDBCURL())
            .userName(getUserName())
            .password(getPassword())
            .schemaName(getSchemaName())
            .failoverRetryTimeSeconds(getFailoverRetryTime())
            .maxIdleTime(getMaxIdleTime())
            .maxPoolSize(getMaxPoolSize())
            .maxTransactionAgeAllowedReadSeconds(getMaxTransactionAgeAllowedReadSeconds())
            .paddingInSecondsBetweenAllowedReadAndGC(getPaddingInSecondsBetweenAllowedReadAndGC())
            .maxTransactionCacheAgeSec(getMaxTransactionCacheAgeSec())
            .socketReadTimeoutMs(getSocketReadTimeoutMs())
            .socketConnectTimeoutMs(getSocketConnectTimeoutMs())
            .transactorCacheSize(getTransactorCacheSize())
            .build();
    }
}
