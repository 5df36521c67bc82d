package com.oracle.pic.telemetry.commons.metrics;

import com.oracle.pic.telemetry.commons.metrics.model.MetricName;

import java.util.Collections;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import lombok.Generated;
import lombok.Getter;
import lombok.Setter;

/**
 * ContextImpl instances are normally created using the ContextFactory associated with this
 * metric group.
 * <p>
 * NOTE: Instances of Context are not thread safe - the assumption is one thread per context while
 * child threads are expected to record onto the parent.
 */
class ContextImpl implements Context {

    private static final int[] EMPTY_INTS = new int[0];
    private final ContextFactory factory;
    final Map<String, Object> properties = new ConcurrentHashMap<>();
    final Queue<Span> spans = new ConcurrentLinkedQueue<>();
    final Queue<Metric> metrics = new ConcurrentLinkedQueue<>();
    @Getter
    final long startTime;
    @Getter
    final String contextId;
    final MetricName[] prefixes;


    long endTime = Long.MAX_VALUE;
    private boolean failed = false;
    @Getter
    @Setter
    private int statusCode = -1;
    @Getter
    @Setter
    private String tenantId;
    @Getter
    @Setter
    private String serviceName;

    ContextImpl(String contextId, MetricName[] prefixes, long startTime, ContextFactory factory) {
        this.contextId = contextId;
        this.factory = factory;
        this.prefixes = prefixes;
        this.startTime = startTime;
    }

    /**
     * @return The duration in milliseconds of this context - if it has not been closed, then returns the current duration.
     */
    @Override
    public long getDuration() {
        return (endTime == Long.MAX_VALUE ? System.currentTimeMillis() : endTime) - startTime;
    }

    /**
     * @return true if this context has failed, false otherwise
     */
    @Override
    public boolean isFailed() {
        return failed;
    }

    /**
     * @return true is this context is closed, false otherwise
     */
    @Override
    public boolean isClosed() {
        return endTime != Long.MAX_VALUE;
    }

    /**
     * This call will cancel this context prior to emitting any metrics.  Once canceled,
     * Operations such as {@link ContextImpl#emit(String, double)} will throw an exception if invoked.
     */
    @Override
    public void cancel() {
        this.endTime = System.currentTimeMillis();
    }

    /**
     * Marks this context as having failed.
     */
    @Override
    public void failed() {
        failed = true;
        if (statusCode == -1) {
            statusCode = 500;
        }

    }

    /**
     * Emits a phase (such as a timer value)
     *
     * @param name     The name of the phase - this will be normalized using {@link MetricName#normalize(String)}
     * @param time     The time of the phase
     * @param duration The duration of the phase
     * @param failure  Whether or not this phase was a failure
     * @param values   Any additional integer values to emit
     */
    @Override
    public void recordScope(String name, long time, long duration, boolean failure, int... values) {
        checkIfClosed();
        doEmit(name + ".Time", Collections.emptyMap(), duration);
        doEmit(name + ".Fault", Collections.emptyMap(), failure ? 1 : 0);
        spans.add(new Span(MetricName.normalize(name), time, duration, failure, values));
    }


    /**
     * Creates a scope for this context. A scope can be used to emit multiple related phases.
     *
     * @param name The scope name
     * @return A scope associated with this context
     */
    @Override
    public Scope scope(String name) {
        checkIfClosed();
        return new ContextScope(name);
    }

    /**
     * Emits a value for the given metric
     *
     * @param name  The name of the metric
     * @param value Any double value
     */
    @Override
    public void emit(String name, double value) {
        checkIfClosed();
        metrics.add(new Metric(name, value));
        doEmit(name, Collections.emptyMap(), value);
    }

    /**
     * Adds a contextual property to this context.
     */
    @Override
    public void property(String key, Object value) {
        checkIfClosed();
        if (value != null) {
            properties.put(key, value);
        }
    }

    /**
     * Retrieves a property set by {@link Context#property(String, Object)}
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T property(String key) {
        return (T) properties.get(key);
    }

    /**
     * Set the end time of this context and emit all pending metrics.  Note that Context can optionally be specified in a
     * try-with-resources block in order to avoid having to call {@link Context#close()} manually, This method will
     * never throw a checked exception.
     */
    @Override
    public void close() {
        if (isClosed()) {
            return;
        }
        endTime = System.currentTimeMillis();
        factory.record(this);
    }

    void doEmit(String name, Map<String, String> dimensions, double value) {
        for (MetricName prefix : prefixes) {
            MetricName name1 = dimensions.isEmpty() ? prefix.child(name) :
                    prefix.child(name).withDimensions(dimensions);
            factory.ensureSensor(name1).record(value);
        }
    }

    private void checkIfClosed() {
        if (endTime != Long.MAX_VALUE) {
            throw new IllegalStateException("This context has already been closed");
        }
    }

    static class Span {
        final String name;
        final long time;
        final long duration;
        final boolean failure;
        final int[] values;

        public String toString(long startTime) {
            StringBuilder sb = new StringBuilder();
            sb.append(name).append('/');
            sb.append(time - startTime).append('/');
            sb.append(failure ? "1/" : "0/");
            sb.append(duration);
            for (int value : values) {
                sb.append('/').append(value);
            }
            return sb.toString();
        }

        @Generated
        public Span(final String name, final long time, final long duration, final boolean failure, final int[] values) {
            this.name = name;
            this.time = time;
            this.duration = duration;
            this.failure = failure;
            this.values = values;
        }
    }

    final class ContextScope extends Scope {
        final long time = System.currentTimeMillis();
        ContextScope(String name) {
            super(MetricName.of(name));
        }

        @Override
        public void emit(String name, double value) {
            ContextImpl.this.emit(metricName.child(name).getName(), value);
        }

        @Override
        public void record(String name) {
            emit(name, 1);
        }

        @Override
        public void close() {
            long duration = time();
            doEmit(metricName.getName() + ".Time", Collections.emptyMap(), duration);
            doEmit(metricName.getName() + ".Fault", Collections.emptyMap(), success ? 0 : 1);
            failed |= !success;
            spans.add(new Span(metricName.getName(), time, time(), !success, EMPTY_INTS));
        }
    }

    static class Metric {
        final long time = System.currentTimeMillis();
        final String name;
        final double value;

        public String toString(long startTime) {
            return time - startTime + "/" + MetricName.normalize(name) + "/" + value;
        }

        @Generated
        public Metric(final String name, final double value) {
            this.name = name;
            this.value = value;
        }
    }
}
