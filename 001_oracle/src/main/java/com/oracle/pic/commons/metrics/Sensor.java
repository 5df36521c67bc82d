package com.oracle.pic.commons.metrics;

import com.google.common.annotations.VisibleForTesting;
import com.oracle.pic.commons.metrics.stats.CompositeStats;
import com.oracle.pic.commons.metrics.stats.ComputedValue;
import com.oracle.pic.commons.metrics.stats.Measurable;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A sensor record measurements, and sends measurements for all stats it has.
 */
public final class Sensor {

    private static final Logger log = LoggerFactory.getLogger(Sensor.class);

    final String name;

    /** parent sensor which also receives every value recorded by this sensor */
    private final Sensor parent;

    /** window size is the range of time over which stats will be computed */
    private long windowSizeMillis = 60_000L;

    /** window advance is the delta between successive windows */
    private long windowAdvanceMillis = 60_000L;

    /** config map of additional configuration options */
    private Map<String, String> config = new ConcurrentHashMap<>();

    /** this data structure stores the stats over time. It is a map from time buckets to
     * Map<Name,Measurable> */
    @VisibleForTesting
    final ConcurrentSkipListMap<Long, Map<String, Measurable>> store = new ConcurrentSkipListMap<>();

    /** this registry map stores a Supplier<Measurable> for each registered stat name */
    private final ConcurrentHashMap<String, Supplier<Measurable>> registry = new ConcurrentHashMap<>();

    Sensor(String name) {
        this(name, null);
    }

    Sensor(String name, Sensor parent) {
        // Spaces become underscores, so "disk io" and "disk_io" yield the same metric names.
        this.name = name.replace(" ", "_");
        this.parent = parent;
    }

    /** @return the number of stats registered with this sensor */
    public int statsCount() {
        return registry.size();
    }

    /** @return true if the stat is registered */
    public boolean containsStat(String s) {
        return registry.containsKey(s);
    }

    /** @return the sensor with a modified host dimension */
    public Sensor withHost(String s) {
        // Changes this sensor and returns it for chaining; the value lands in the map returned by
        // getConfig.
        config.put("hostOverride", s);
        return this;
    }

    public Sensor withAvailabilityDomain(String s) {
        config.put("availabilityDomainOverride", s);
        return this;
    }

    /** @return the sensor with a modified dimension */
    public Sensor withDimension(String key, String val) {
        config.put(key, val);
        return this;
    }

    public Sensor withDimensions(Map<String, String> dimensions) {
        config.putAll(dimensions);
        return this;
    }

    /**
     * Register a measurable (aka stat) with the sensor, to be computed over the window defined
     * by this sensor
     */
    public Sensor stat(String statName, Supplier<Measurable> supplier) {
        // Replaces any supplier already registered under this name. Windows that already exist
        // keep the stats they were created with, so a new stat shows up only in windows created
        // after this call.
        registry.put(statName, supplier);
        return this;
    }

    /**
     * Sets the time window for a sensor with the given window size. The time window is a
     * fixed range of time, specified by the `windowSize` argument. Successive windows begin
     * every `windowSize`.
     *
     * @param windowSize the time window size (aka duration)
     */
    public Sensor timeWindow(Duration windowSize) {
        return timeWindow(windowSize, windowSize);
    }


    /**
     * Sets the time window for a sensor with the given window size. Each window covers a window
     * of size `windowSize`, and successive window begin every `advanceTime`. The effect is
     * that the windows overlap if `windowSize` is larger than `advanceTime`.
     *
     * @param windowSize the time window size (aka duration)
     * @param advance the advance time (aka step)
     */
    public Sensor timeWindow(Duration windowSize, Duration advance) {
        // toMillis truncates, so a duration under one millisecond is rejected here too.
        if (windowSize.toMillis() <= 0) {
            throw new IllegalArgumentException(
                    "The time window size must be a positive value:" + windowSize);
        }

        if (advance.toMillis() <= 0) {
            throw new IllegalArgumentException(
                    "The time window advance time must be a positive value:" + advance);
        }

        windowSizeMillis = windowSize.toMillis();
        windowAdvanceMillis = advance.toMillis();

        // Existing windows are keyed by the old advance and sized by the old window, so they are
        // dropped rather than mixed with the new layout.
        store.clear();
        return this;
    }

    /** Empty the store */
    public void reset() {
        // Registered stats are kept; only the recorded windows go.
        store.clear();
    }

    /**
     * Record a single measurement of 1.0
     */
    public void record() {
        record(1.0);
    }

    /**
     * Record a single measurement at 'now'
     * @param value the measurement to be recorded
     */
    public void record(double value) {
        record(value, System.currentTimeMillis());
    }

    /**
     * Record a single measurement
     * @param value the measurement to be recorded
     * @param now the current time
     */
    @VisibleForTesting
    void record(double value, long now) {

        // With no stats registered, or for NaN, nothing is stored here, but the value still goes
        // to the parent below.
        if (registry.size() != 0 && !Double.isNaN(value)) {
            long rounded = round(now);
            // Serializes recording, so each Measurable is updated by one caller of record at a
            // time.
            synchronized (this) {
                // Walks back from the newest window start over every window that still covers now.
                // With window 60000, advance 20000 and now 125000, the value lands in the windows
                // starting at 120000, 100000 and 80000. The window at 60000 ends at 120000 and is
                // skipped.
                while (now < rounded + windowSizeMillis) {
                    // A new window gets one fresh measurable for each stat registered at that
                    // moment.
                    store.computeIfAbsent(rounded, x -> {
                        // create a new HashMap to hold the measurables
                        HashMap<String, Measurable> measurables = new HashMap<>(registry.size(), 1);
                        registry.forEach((name, supplier) ->
                            measurables.put(name, supplier.get()));
                        return measurables;
                    }).forEach((x, measurables) -> measurables.record(value, now));
                    rounded -= windowAdvanceMillis;
                }
            }
        }

        // update all the parents
        if (parent != null) {
            // The parent gets the same timestamp, so its windows line up with these when both use
            // the same window settings.
            parent.record(value, now);
        }
    }

    /**
     * Get the metrics, aggregated according to the time step, between two times
     * @param from inclusive
     * @param to exclusive
     */
    public List<ComputedValue> metrics(long from, long to) {
        ArrayList<ComputedValue> values = new ArrayList<>();

        long actualFrom;
        long actualTo;
        try {
            // firstKey and lastKey throw on an empty store, which is the only early return.
            actualFrom = Math.max(store.firstKey(), from);
            // The last window ends at lastKey + windowSizeMillis; the +1 lets that end pass the
            // exclusive check below when to is larger.
            actualTo = Math.min(store.lastKey() + windowSizeMillis + 1, to);
        } catch (NoSuchElementException e) {
            // empty sensor
            return values;
        }

        // go through all the elements between if needed
        for (long i = round(actualFrom - windowSizeMillis); i < actualTo; i += windowAdvanceMillis) {
            // A window is reported only once its end falls in [actualFrom, actualTo), so windows
            // still open at to are left for a later call. Starting one window size early catches
            // windows that began before actualFrom but end inside the range. With window and
            // advance 60000, keys 0 and 60000, from 0 and to 130000, the windows starting at 0 and
            // 60000 are reported.
            long timeToCheck = i + windowSizeMillis;
            if (timeToCheck >= actualFrom && timeToCheck < actualTo) {
                store.getOrDefault(i, Collections.emptyMap()).forEach((statName, measurable) -> {
                    // A composite stat gives several values named after its own measurements, not
                    // after statName. Every value carries the window start as its timestamp.
                    if (measurable instanceof CompositeStats) {
                        // create a distinct metric for each composite measurement
                        ((CompositeStats)measurable).measureValues().forEach((name, value) ->
                            values.add(createValue(this.name + "." +  name,
                                    timeToCheck - windowSizeMillis, value.doubleValue())));
                    } else {
                        // Here name is the sensor's field, not the stat name.
                        values.add(createValue(name + "." +  statName,
                                timeToCheck - windowSizeMillis, measurable.measure()));
                    }
                });
            }
        }
        return values;
    }

    /**
     * Delete the windows that end at or before the cut off date
     * @param cutOffDate the cut off time in milliseconds
     */
    public void cleanup(long cutOffDate) {
        // Keys iterate in ascending order, so the first window ending after the cut-off stops the
        // scan; every later window ends later still.
        for (long s : store.keySet()) {
            if (s + windowSizeMillis > cutOffDate)
                break;

            store.remove(s);
        }
    }

    /** round a raw time down to a multiple of the window advance */
    private long round(long time) {
        // Integer division floors non-negative times. With advance 20000, 125000 becomes 120000.
        return time / windowAdvanceMillis * windowAdvanceMillis;
    }

    /**
     * Creates a computed value for a metric
     * @param name the base name of the measurement
     * @param start start time (in milliseconds) of the interval this metric was measured
     * @param value the observed value
     * @return the computed value
     */
    private static ComputedValue createValue(String name, long start, double value) {
        ComputedValue v = new ComputedValue(name, start, value);
        log.debug("Value = {}", v);
        return v;
    }

    public Map<String, String> getConfig() {
        // Returns the live map, so changes made through it show up in this sensor's dimensions.
        return config;
    }
}
