package com.oracle.pic.kiev;

import static com.google.common.base.Preconditions.checkArgument;
import static org.apache.commons.lang3.StringUtils.isNotBlank;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Settings shared by every store config. Field initializers are the values used when JSON omits a
 * property or no setter is called.
 */
public class DataStoreConfigBase {
    @JsonProperty(required = true)
    private String storeName;

    @JsonProperty(required = true)
    private String appName;

    @JsonProperty
    private int transactionMaxWrites = DEFAULT_TX_MAX_WRITES;

    @JsonProperty
    private int transactionMaxReads = DEFAULT_TX_MAX_READS;

    @JsonProperty
    private int binaryObjectMaxBytes = DEFAULT_BLOB_MAX_BYTES;

    /**
     * Counts characters, not bytes, despite the constant's name: the default is 1,048,576
     * characters.
     */
    @JsonProperty
    private int stringObjectMaxCharacters = DEFAULT_CLOB_MAX_BYTES;

    @JsonProperty
    private boolean includeTxIdPropertyInMetrics = true;

    @JsonProperty
    private boolean transactionCacheRead = false;

    /**
     * Has no setter, so it changes only through JSON; the default is 5000.
     */
    @JsonProperty
    private int maxScanLimit = DEFAULT_MAX_SCAN_LIMIT;

    public DataStoreConfigBase(String storeName, String appName) {
        // Runs before the length check, so a null appName fails with this message rather than a
        // NullPointerException.
        this.storeName = preconditionString(storeName, "storeName");
        this.appName = preconditionString(appName,  "appName");
        // The limit applies to the value as passed, before trimming, so surrounding whitespace
        // counts toward the 80 characters.
        checkArgument(appName.length() <= 80, "appName can't be more than 80 characters");
    }

    private String preconditionString(String str, String parameterName) {
        // Blank covers null, empty and whitespace-only input.
        checkArgument(isNotBlank(str), parameterName + "can't be null or empty");
        return str.trim();
    }

    /**
     * For Jackson: skips validation, and storeName and appName stay null until JSON sets them.
     */
    protected DataStoreConfigBase() {
    }
    /**
     * The application name for this data store.
     * @return The name of the application for this data store.
     */
    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        // Comes first because the length check below would otherwise throw a NullPointerException
        // on null.
        checkArgument(appName != null, "appName");
        checkArgument(appName.length() <= 80, "appName can't be more than 80 characters");
        this.appName = preconditionString(appName, "appName");
    }

    /**
     * The data store name for this data store.
     * @return The name of the data store
     */
    public String getStoreName() {
        return storeName;
    }

    /**
     * Set the maximum number of writes allowed within a single transaction.
     * @param val   The maximum number of writes allowed within a single transaction.  Must not be negative.
     */
    public void setTransactionMaxWrites(int val) {
        // Zero is accepted here, unlike transactionMaxReads, which must be at least one.
        checkArgument(val >= 0, "transactionMaxWrites must not be negative");
        this.transactionMaxWrites = val;
    }

    /**
     * Set the maximum number of reads allowed within a single transaction.
     * @param val   The maximum number of reads allowed within a single transaction.  Must be positive.
     */
    public void setTransactionMaxReads(int val) {
        checkArgument(val > 0, "transactionMaxReads must be positive");
        this.transactionMaxReads = val;
    }
    /**
     * Gets the maximum number of transaction read operations allowed within a single transaction.
     * @return The maximum number of reads.
     */
    public int getTransactionMaxReads() {
        return transactionMaxReads;
    }

    /**
     * Gets the maximum number of transaction writes allowed within a single transaction.
     * @return The maximum number of writes.
     */
    public int getTransactionMaxWrites() {
        return transactionMaxWrites;
    }

    public int getMaxScanLimit() {
        return maxScanLimit;
    }

    /**
     * Sets the maximum size of BLOBs stored by data store operations
     */
    public void setMaximumBLOBSize(int sizeInBytes) {
        checkArgument(sizeInBytes > 0, "maximum BLOB size must be bigger than zero");
        // The upper bound is 134,217,728 bytes (8 * 16 MiB), reported in the message as 128M.
        checkArgument(sizeInBytes <= ABSOLUTE_BLOB_MAX_BYTES, "maximum BLOB size can be no larger than " +
                ABSOLUTE_BLOB_MAX_BYTES/(1024*1024) + "M");
        this.binaryObjectMaxBytes = sizeInBytes;
    }

    /**
     * Gets the maximum size of BLOBs stored by data store operations
     * @return The maximum allowed size of BLOBs
     */
    public int getMaximumBLOBSize() {
        return binaryObjectMaxBytes;
    }

    /**
     * Sets whether objects written within a transaction can also be read in that transaction by id.
     */
    public void setTransactionCacheRead(boolean transactionCacheRead) {
        this.transactionCacheRead = transactionCacheRead;
    }

    /**
     * Gets whether objects written within a transaction can also be read in that transaction by id.
     */
    public boolean getTransactionCacheRead() {
        return transactionCacheRead;
    }

    /**
     * Sets the maximum size of CLOBs stored by data store operations
     */
    public void setMaximumCLOBSize(int sizeInCharacters) {
        checkArgument(sizeInCharacters > 0, "maximum CLOB size must be bigger than zero");
        // Same bound as BLOBs, but counted in characters: at most 134,217,728.
        checkArgument(sizeInCharacters <= ABSOLUTE_CLOB_MAX_CHARS, "maximum CLOB size can be no larger than " +
                ABSOLUTE_CLOB_MAX_CHARS/(1024*1024) + "M");
        this.stringObjectMaxCharacters = sizeInCharacters;
    }

    /**
     * Gets the maximum size of CLOBs stored by data store operations
     * @return The maximum allowed size of CLOBs
     */
    public int getMaximumCLOBSize() {
        return stringObjectMaxCharacters;
    }

    /**
     * Gets whether the transaction_id should be included in metric property map,
     * defaults to true.
     */
    public boolean getIncludeTxIdPropertyInMetrics() {
        return includeTxIdPropertyInMetrics;
    }

    /**
     * Sets whether the transaction_id should be included in metric property map,
     * defaults to true.
     */
    public void setIncludeTxIdPropertyInMetrics(boolean includeTxIdPropertyInMetrics) {
        this.includeTxIdPropertyInMetrics = includeTxIdPropertyInMetrics;
    }

    private static final int DEFAULT_TX_MAX_WRITES = 10;
    private static final int DEFAULT_TX_MAX_READS = 10;
    /**
     * 1,048,576 bytes, that is 1 MiB.
     */
    private static final int DEFAULT_BLOB_MAX_BYTES = 1024 * 1024;
    private static final int ABSOLUTE_BLOB_MAX_BYTES = 8* 16 * 1024 * 1024;
    private static final int DEFAULT_CLOB_MAX_BYTES = 1024 * 1024;
    private static final int ABSOLUTE_CLOB_MAX_CHARS = 8 * 16 * 1024 * 1024;
    private static final int DEFAULT_MAX_SCAN_LIMIT = 5000;
}
