package com.oracle.pic.telemetry.commons.metrics.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;

/**
 * The name of a metric with optional dimensions and metadata.
 */
@Getter
@EqualsAndHashCode(exclude = "metadata")
public final class MetricName {
    private final String name;
    /**
     * Part of equality and hashing, unlike metadata.
     */
    private final Map<String, String> dimensions;
    /**
     * Left out of equals and hashCode, so it never makes two names distinct.
     */
    private final Map<String, String> metadata;

    /**
     * Null maps become empty immutable maps. Non-null maps are stored as passed, without a copy.
     */
    private MetricName(String name, Map<String, String> dimensions, Map<String, String> metadata) {
        Objects.requireNonNull(name);
        this.name = name;
        this.dimensions = dimensions == null ? Collections.emptyMap() : dimensions;
        this.metadata = metadata == null ? Collections.emptyMap() : metadata;
    }

    /**
     * Adds more dimensions to this instance (does not modify the original).
     *
     * @param dimensions a map of dimensions name-value pairs
     *
     * @return a new instance, augmented with the dimensions
     */
    public MetricName withDimensions(Map<String, String> dimensions) {
        // On a key clash the argument's value wins. Incoming keys are normalized; values are kept
        // as given.
        return new MetricName(name, merge(this.dimensions, dimensions), metadata);
    }

    /**
     * Adds a single more dimension to this instance (does not modify the original).
     *
     * @param key dimension name
     * @param value dimension value
     *
     * @return a new instance, augmented with the dimension
     */
    public MetricName withDimension(String key, String value) {
        final Map<String, String> newDimensions = new HashMap<>(dimensions);
        // Replaces any existing dimension whose key normalizes to the same string.
        newDimensions.put(normalize(key), value);
        return new MetricName(name, newDimensions, metadata);
    }

    /**
     * Adds more metadata to this instance (does not modify the original).
     *
     * @param metadata a map of metadata name-value pairs
     *
     * @return a new instance, augmented with the metadata
     */
    public MetricName withMetadata(Map<String, String> metadata) {
        return new MetricName(name, dimensions, merge(this.metadata, metadata));
    }

    /**
     * Adds a single metadata value to this instance (does not modify the original).
     *
     * @param key metadata name
     * @param value metadata value
     *
     * @return a new instance, augmented with the metadata
     */
    public MetricName withMetadata(String key, String value) {
        final Map<String, String> newMetadata = new HashMap<>(metadata);
        newMetadata.put(normalize(key), value);
        return new MetricName(name, dimensions, newMetadata);
    }

    /**
     * Creates a new child metric name from this instance. The child inherits all the parent's dimensions.
     *
     * @param name name of the child metric
     *
     * @return a new instance
     */
    public MetricName child(String name) {
        // Only the suffix is normalized, because this name already is. For example, "a.b" with
        // child "c d" gives "a.b.c_d".
        return new MetricName(this.name + "." + normalize(name), dimensions, metadata);
    }

    /**
     * Gets a metric name that has no dimensions.
     *
     * @param name the metric name
     *
     * @return a metricName instance, with no dimensions
     */
    public static MetricName of(String name) {
        // For example, "disk used%" becomes "disk_used_".
        return new MetricName(normalize(name), null, null);
    }

    /**
     * Gets a metric name with some dimensions.
     *
     * @param name the metric name
     * @param dimensions the metric dimensions
     *
     * @return an instance
     */
    public static MetricName of(String name, @NonNull Map<String, String> dimensions) {
        return new MetricName(normalize(name), normalize(dimensions), null);
    }

    /**
     * Gets a metric name with some dimensions and metadata.
     *
     * @param name the metric name
     * @param dimensions the metric dimensions
     * @param metadata the metric metadata
     *
     * @return an instance
     */
    public static MetricName of(String name, @NonNull Map<String, String> dimensions,
                                @NonNull Map<String, String> metadata) {
        return new MetricName(normalize(name), normalize(dimensions), normalize(metadata));
    }

    /**
     * If map1 is empty, map2 is normalized directly, which returns map2 itself when it is also
     * empty.
     */
    private static Map<String, String> merge(Map<String, String> map1, Map<String, String> map2) {
        if (map1.isEmpty()) {
            return normalize(map2);
        } else {
            Map<String, String> newMap = new HashMap<>(map1);
            map2.forEach((key, value) -> newMap.put(normalize(key), value));
            return newMap;
        }
    }

    /**
     * Guarantees all keys in the map consist of [a-zA-Z0-9_.-$] characters only.
     *
     * @param map input map with potentially invalid keys
     *
     * @return a map with only valid keys
     */
    private static Map<String, String> normalize(Map<String, String> map) {
        // An empty map is returned as is, not copied.
        if (map.isEmpty()) {
            return map;
        }

        // With capacity equal to the size and a load factor of 1, the copy never resizes. Two keys
        // that normalize to the same string collapse into one entry, and the later key in
        // iteration order wins.
        Map<String, String> newMap = new HashMap<>(map.size(), 1f);
        map.forEach((key, value) -> newMap.put(normalize(key), value));
        return newMap;
    }

    /**
     * Guarantees the string consists of [a-zA-Z0-9_.-$] characters only.
     *
     * @param s the string
     *
     * @return a new normalized string
     */
    private static String normalize(String s) {
        Objects.requireNonNull(s);
        return s.chars()
                // replace invalid characters with underscores
                .map(c -> {
                    // Character.isLetterOrDigit accepts non-ASCII letters such as "é", so they are
                    // turned into underscores here first. chars() yields UTF-16 units, so a
                    // surrogate pair becomes two underscores.
                    if (c >= 128) {
                        return '_';
                    }

                    if (Character.isLetterOrDigit(c)) {
                        return c;
                    }

                    switch(c) {
                        case '$':
                        case '.':
                        case '_':
                        case '-':
                            return c;
                    }
                    // For example, "p99 latency" becomes "p99_latency".
                    return '_';
                })
                .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append)
                .toString();
    }

    /**
     * Produces a string along the lines of: {@code metric.name.foo.bar{dim1=val1,dim2=val2}}.
     *
     * @return a user-friendly string representing this metric name
     */
    @Override
    public String toString() {
        // Dimensions are listed in map iteration order, which is not sorted for a HashMap.
        if (dimensions.isEmpty()) {
            return name;
        } else {
            return dimensions.entrySet().stream().map(entry -> entry.getKey() + "=" + entry.getValue())
                    .collect(Collectors.joining(",", name + "{", "}"));
        }
    }
}
