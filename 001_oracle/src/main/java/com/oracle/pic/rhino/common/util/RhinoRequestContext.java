/*
 * Keeps one request context per thread in a ThreadLocal. initContext installs a fresh instance;
 * the static helpers add and read string tags and start and stop named timers on it; dumpContext
 * folds the timer results into the map and renders it; and clearContext removes it. Every static
 * helper checks for a missing context and then logs, returns null or an empty string, or does
 * nothing instead of failing. As a result, calls made before initContext or after clearContext are
 * silently lost.
 */
package com.oracle.pic.rhino.common.util;

import com.google.common.base.Preconditions;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton ThreadLocal class for storing request context information.
 * Some of this data will be used as tags in logs and emitted metrics.
 */
public class RhinoRequestContext {

    private static final Logger LOG = LoggerFactory.getLogger(RhinoRequestContext.class);

    private static ThreadLocal<RhinoRequestContext> ThreadLocalContext = new ThreadLocal<>();

    // Internal map of tags to values per thread.
    public final ConcurrentMap<String, String> context = new ConcurrentHashMap<>();

    // Internal map of active timers and a string to display on context dump.
    private final Map<String, RhinoTimer> timers = new ConcurrentHashMap<>();

    /**
     * Private so that instances come only from initContext.
     */
    private RhinoRequestContext() {
    }

    private void addKeyValue(String key, String value) {
        Preconditions.checkNotNull(key, "Cannot add null key to request context map");

        context.put(key, value);
    }

    public String getValue(String key) {
        Preconditions.checkNotNull(key, "Cannot get null key");

        return context.get(key);
    }

    private void dumpTimers() {
        List<String> timings = timers.values().stream().map(
                e -> e.getName() + ":" + e.getTime()).collect(Collectors.toList());
        // Writes a list such as "[db:12, s3:-1]" under the key "time". A timer that was started
        // but not stopped shows -1, and each dump overwrites the previous entry.
        context.put("time", timings.toString());
    }

    @Override
    public String toString() {
        return "RhinoRequestContext: " + context.toString();
    }

    public static void initContext() {
        ThreadLocalContext.set(new RhinoRequestContext());
    }

    public static void clearContext() {
        ThreadLocalContext.remove();
    }

    public static RhinoRequestContext getContext() {
        return ThreadLocalContext.get();
    }

    public static void addContext(String key, String value) {
        // A null value is skipped here rather than passed to the ConcurrentHashMap, which rejects
        // null values.
        if (ThreadLocalContext.get() == null || value == null) {
            LOG.warn("Ignoring adding key: {} since thread context or value is null", key);
            return;
        }

        ThreadLocalContext.get().addKeyValue(key, value);
    }

    public static void addContext(RequestContextKey key, String value) {
        addContext(key.getName(), value);
    }

    public static String getContext(String key) {
        if (ThreadLocalContext.get() == null) {
            LOG.warn("Ignoring getting key: {} since thread context is not inited", key);
            return null;
        }

        return  ThreadLocalContext.get().getValue(key);
    }

    public static String getContext(RequestContextKey key) {
        return getContext(key.getName());
    }

    /**
     * Any failure while dumping is logged and turned into an empty string, so rendering the
     * context for a log line does not break the caller.
     */
    public static String dumpContext() {
        if (ThreadLocalContext.get() == null) {
            return "";
        }

        try {
            ThreadLocalContext.get().dumpTimers();
            return ThreadLocalContext.get().toString();
        } catch (Exception e) {
            LOG.error("Failed to dump context", e);
            return "";
        }
    }

    public static RhinoTimer getTimer(String name) {
        if (ThreadLocalContext.get() == null) {
            return null;
        }
        return ThreadLocalContext.get().timers.get(name);
    }

    /**
     * Starting a timer under a name already in use replaces the earlier timer in the map.
     */
    public static RhinoTimer startTimer(String name) {
        if (ThreadLocalContext.get() == null) {
            return null;
        }
        RhinoTimer timer = new RhinoTimer(name);
        timer.start();
        ThreadLocalContext.get().timers.put(timer.getName(), timer);
        return timer;
    }

    /**
     * Stopping an unknown name, or stopping when there is no context, does nothing.
     */
    public static void stopTimer(String name) {
        RhinoTimer timer = getTimer(name);
        if (timer != null) {
            timer.stop();
        }
    }

}
