package com.oracle.pic.telemetry.commons.metrics;

/**
 * NOTE: Instances of Context are not thread safe - the assumption is one thread per context while
 * child threads are expected to record onto the parent.
 */
public interface Context extends AutoCloseable {

    /**
     * Retrieves the http status code (or equivalent) for this context.  If no status code is set,
     * then <b>-1</b> is assumed.  Often a retryable condition will be indicated by a Http 429 or
     * Http 503 - it's up to the implementation to set the appropriate status code
     * <p>
     *
     * Note that {@link Context#failed()} should also be called for non-2xx response codes.
     */
    int getStatusCode();

    /**
     * Sets the http status code (or equivalent) for this context.
     */
    void setStatusCode(int statusCode);

    /**
     * @return optional tenantId associated with this context
     */
    String getTenantId();

    /**
     * Sets a tenantId if one is present in this operation/request, may be null if no tenant-id is supplied
     */
    void setTenantId(String tenantId);

    /**
     * The serviceName being called
     */
    String getServiceName();

    /**
     * Sets the serviceName associated with this context
     */
    void setServiceName(String serviceName);

    /**
     * @return The time in milliseconds at which this context was started.
     */
    long getStartTime();

    /**
     * Returns the context id.
     */
    String getContextId();

    /**
     *
     * @return The duration in milliseconds of this context - if it has not been closed, then returns the current duration.
     */
    long getDuration();

    /**
     * @return true if this context has failed, false otherwise
     */
    boolean isFailed();

    /**
     * @return true is this context is closed, false otherwise
     */
    boolean isClosed();

    /**
     * This call will cancel this context prior to emitting any metrics.  Once canceled,
     * Operations such as {@link ContextImpl#emit(String, double)} will throw an exception if invoked.
     */
    void cancel();

    /**
     * Marks this context as having failed.
     */
    void failed();

    /**
     * Emits a phase (such as a timer value)
     *
     * @param name     The name of the phase - this will be normalized using {@link MetricName#normalize(String)}
     * @param time     The time of the phase
     * @param duration The duration of the phase
     * @param failure  Whether or not this phase was a failure
     * @param values   Any additional integer values to emit
     */
    void recordScope(String name, long time, long duration, boolean failure, int... values);

    /**
     * Creates a scope for this context. A scope can be used to emit multiple related phases.
     *
     * @param name The scope name
     * @return A scope associated with this context
     */
    Scope scope(String name);

    /**
     * Emits a value for the given metric
     *
     * @param name  The name of the metric
     * @param value Any double value
     */
    void emit(String name, double value);

    /**
     * Adds a contextual property to this context.
     */
    void property(String key, Object value);

    /**
     * Retrieves a property set by {@link Context#property(String, Object)}
     */
    <T> T property(String key);

    /**
     * Set the end time of this context and emit all pending metrics.  Note that Context can optionally be specified in a
     * try-with-resources block in order to avoid having to call {@link Context#close()} manually, This method will
     * never throw a checked exception.
     */
    @Override
    void close();
}
