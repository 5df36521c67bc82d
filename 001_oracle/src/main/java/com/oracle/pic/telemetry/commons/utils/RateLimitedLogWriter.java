package com.oracle.pic.telemetry.commons.utils;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import org.slf4j.Logger;

/**
 * Wraps a logger to produce log messages at a presumably lower frequency. Some log messages have higher value
 * than others - those can be emitted as info, warn or error level messages. Other messages are more of what you
 * would call debug messages. These get emitted only at debug level by this implementation in order to prevent
 * filling up the logs, but the really important messages still make it through.
 */
public class RateLimitedLogWriter {
    private final Logger logger;
    private final long intervalMillis;
    /**
     * Holds the last emission time per level-prefixed key.
     */
    private final ConcurrentHashMap<String, Long> lastEmittedTime;

    /**
     * Creates a rate-limited log writer.
     *
     * @param logger the wrapped logger
     * @param intervalMillis the rate limiting interval in milliseconds
     */
    public RateLimitedLogWriter(Logger logger, long intervalMillis) {
        this.logger = logger;
        this.intervalMillis = intervalMillis;
        this.lastEmittedTime = new ConcurrentHashMap<>();
    }

    /**
     * See {@link Logger#info(String, Object...)}.
     *
     * @param key a key to uniquely identify this log type
     * @param message log message
     * @param args message parameters
     */
    public void info(String key, String message, Object...args) {
        // The level prefix rate-limits info, warn and error independently even when they share a
        // key.
        log("info|" + key, message, args, logger::info);
    }

    /**
     * See {@link Logger#warn(String, Object...)}.
     *
     * @param key a key to uniquely identify this log type
     * @param message log message
     * @param args message parameters
     */
    public void warn(String key, String message, Object...args) {
        log("warn|" + key, message, args, logger::warn);
    }

    /**
     * See {@link Logger#error(String, Object...)}.
     *
     * @param key a key to uniquely identify this log type
     * @param message log message
     * @param args message parameters
     */
    public void error(String key, String message, Object...args) {
        log("error|" + key, message, args, logger::error);
    }

    /**
     * The message format comes from the caller, so it cannot be a constant.
     */
    @SuppressFBWarnings({"SLF4J_FORMAT_SHOULD_BE_CONST", "SLF4J_UNKNOWN_ARRAY"})
    private void log(String key, String message, Object[] args, BiConsumer<String, Object[]> logging) {
        // A default of 0 means the first message for a key always passes.
        long time = lastEmittedTime.getOrDefault(key, 0L);
        long currentTimeMillis = System.currentTimeMillis();
        // The comparison is strict. With a 1000 ms interval and a last emission at 5000, messages
        // pass only from 5001 onward.
        if (time + intervalMillis < currentTimeMillis) {
            logging.accept(message, args);
            // The time is recorded only when a message is emitted, so suppressed messages do not
            // extend the window.
            lastEmittedTime.put(key, currentTimeMillis);
        } else {
            // Suppressed messages are still written at debug level, so they remain visible when
            // debug is enabled.
            logger.debug(message, args);
        }
    }
}
