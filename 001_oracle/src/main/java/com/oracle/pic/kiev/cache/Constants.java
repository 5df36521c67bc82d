/*
 * Shared constants: a lowest-timestamp value of -1, default trim and row-count sizes, and a
 * bootstrap freshness in seconds.
 */
package com.oracle.pic.kiev.cache;

public class Constants {
    public static final long LOWEST_TIMESTAMP = -1L;
    public static final int DEFAULT_MIN_SIZE_ALLOWED_TRIM = 1000;
    public static final int DEFAULT_MAX_ROWS_TO_KEEP = 600000;

    public static final int DEFAULT_FRESHNESS_TO_BOOTSTRAP_CACHE_SECONDS = 1200;

}
