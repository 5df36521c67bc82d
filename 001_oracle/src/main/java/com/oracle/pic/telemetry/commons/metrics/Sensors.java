package com.oracle.pic.telemetry.commons.metrics;

import com.oracle.pic.telemetry.commons.metrics.model.MetricName;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import lombok.NonNull;

/**
 * A registry of sensors. This allows sensors to be reused without having to assign them to static fields.
 */
public final class Sensors {
    /**
     * Not instantiable; all state is static and shared by every caller in the JVM.
     */
    private Sensors() {
        // private constructor
    }

    /**
     * Keyed by MetricName, whose equality ignores metadata. Names that differ only in metadata
     * therefore share one sensor, and whichever was created first keeps its own metadata.
     */
    private static final Map<MetricName, Sensor> registry = new ConcurrentHashMap<>();
    /**
     * Starts as a no-op, so sensors created before any call to setDefaultInitializer get no extra
     * setup.
     */
    private static Consumer<Sensor> defaultInitializer = x -> { /* noop */ };

    /**
     * Set a default sensor initializer. Any sensor created after this will use it.
     *
     * @param defaultInitializer the default sensor initializer
     */
    public static void setDefaultInitializer(Consumer<Sensor> defaultInitializer) {
        // Sensors already in the registry keep what their initializer did at creation. Only
        // sensors created after this call are affected.
        Sensors.defaultInitializer = defaultInitializer;
    }

    /**
     * Gets or creates a sensor using the default initializer.
     *
     * @param name the metric name
     *
     * @return the sensor
     */
    public static Sensor getOrCreate(String name) {
        // Passes no parent and the current default initializer.
        return getOrCreate(Metrics.name(name), null, defaultInitializer);
    }

    /**
     * Gets or creates a sensor using the default initializer.
     *
     * @param name the metric name
     *
     * @return the sensor
     */
    public static Sensor getOrCreate(MetricName name) {
        return getOrCreate(name, null, defaultInitializer);
    }

    /**
     * Gets or creates a sensor using the default initializer.
     *
     * @param name   the metric name
     * @param parent the parent sensor
     *
     * @return the sensor
     */
    public static Sensor getOrCreate(String name, Sensor parent) {
        return getOrCreate(Metrics.name(name), parent, defaultInitializer);
    }

    /**
     * Gets or creates a sensor using the default initializer.
     *
     * @param name   the metric name
     * @param parent the parent sensor
     *
     * @return the sensor
     */
    public static Sensor getOrCreate(MetricName name, Sensor parent) {
        return getOrCreate(name, parent, defaultInitializer);
    }

    /**
     * Gets or creates a sensor using the provided initializer.
     *
     * @param name         the metric name
     * @param initializer  the sensor initializer
     *
     * @return the sensor
     */
    public static Sensor getOrCreate(String name, @NonNull Consumer<Sensor> initializer) {
        return getOrCreate(Metrics.name(name), null, initializer);
    }

    /**
     * Gets or creates a sensor using the provided initializer.
     *
     * @param name         the metric name
     * @param initializer  the sensor initializer
     *
     * @return the sensor
     */
    public static Sensor getOrCreate(MetricName name, @NonNull Consumer<Sensor> initializer) {
        return getOrCreate(name, null, initializer);
    }

    /**
     * Gets or creates a sensor using the provided initializer.
     *
     * @param name         the metric name
     * @param parent       the parent sensor
     * @param initializer  the sensor initializer
     *
     * @return the sensor
     */
    public static Sensor getOrCreate(String name, Sensor parent, @NonNull Consumer<Sensor> initializer) {
        return getOrCreate(Metrics.name(name), parent, initializer);
    }

    /**
     * Gets or creates a sensor using the provided initializer.
     *
     * @param metricName   the metric name
     * @param parent       the parent sensor
     * @param initializer  the sensor initializer
     *
     * @return the sensor
     */
    public static Sensor getOrCreate(
            MetricName metricName,
            Sensor parent,
            Consumer<Sensor> initializer) {

        // A plain lookup first keeps the common hit path off computeIfAbsent. When the sensor
        // exists, parent and initializer are ignored.
        Sensor sensor = registry.get(metricName);
        if (sensor == null) {
            // computeIfAbsent creates and initializes at most one sensor per name, even with
            // concurrent callers. The initializer runs inside the mapping function, so it must not
            // modify this registry.
            sensor = registry.computeIfAbsent(metricName, x -> {
                Sensor sensor2 = Metrics.sensor(metricName, parent);
                initializer.accept(sensor2);
                return sensor2;
            });
        }
        return sensor;
    }

    /**
     * Clears the sensor cache.
     */
    public static void clear() {
        // Sensors already handed out keep working. The next getOrCreate for a name builds a new
        // sensor and runs the initializer again.
        registry.clear();
    }
}
