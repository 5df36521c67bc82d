package com.oracle.pic.commons.metrics.util;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;

/**
 * Rate-limited log writer for logging frequently-sent info messages. To limit the rate at which messages are logged,
 * the minimum interval between allowed log messages is set by the user.
 */
public class RateLimitedLogWriter {

    private final Logger logger;
    private final long intervalMillis;
    // Map that stores the last message time for each key.
    private final ConcurrentHashMap<String, Long> lastEmittedTime;

    public RateLimitedLogWriter(Logger logger, long intervalMillis) {
        this.logger = logger;
        this.intervalMillis = intervalMillis;
        this.lastEmittedTime = new ConcurrentHashMap<>();
    }

    /**
     * Uses provided message and arguments to log info at most once per {@code intervalMillis} milliseconds per key.
     * @param key log message key
     * @param message log message
     * @param args log message arguments
     */
    @SuppressFBWarnings({"SLF4J_UNKNOWN_ARRAY", "SLF4J_FORMAT_SHOULD_BE_CONST"})
    public void info(String key, String message, Object... args) {
        // A key never logged starts at 0, so its first message is logged.
        long time = lastEmittedTime.getOrDefault(key, 0L);
        long currentTimeMillis = System.currentTimeMillis();
        // Strictly more than the interval must pass: with interval 1000 and last log at 5000, 6000
        // is suppressed and 6001 logs.
        if (time + intervalMillis < currentTimeMillis) {
            logger.info(message, args);
            // Only logged calls move the window; suppressed calls do not extend it.
            lastEmittedTime.put(key, currentTimeMillis);
        }
    }
}
