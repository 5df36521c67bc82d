package com.oracle.pic.commons.metrics;

/**
 * The static MetricsScope methods return whatever the installed factory gives, with no null check,
 * so current() must never return null. MetricsScope calls shutdown() from a JVM shutdown hook for
 * every factory ever passed to setJVMWideMetricsScopeFactory, including replaced ones and the
 * no-op default. A factory installed twice is shut down twice. Anything shutdown() throws is
 * logged, and the remaining factories are still shut down.
 */
public interface MetricsScopeFactory {
    /**
     * Creates a new MetricsScope.
     *
     * @param prefix the prefix to associated with this metrics scope's metrics.
     * @return a new MetricsScope.
     */
    MetricsScope create(String prefix);

    /**
     * Creates a new MetricsScope.
     *
     * @param prefix          the prefix to associated with this metrics scope's metrics.
     * @param secondaryPrefix a secondary prefix that may be used to associate metrics to a MetricsScope.
     * @return a new MetricsScope.
     */
    MetricsScope create(String prefix, String... secondaryPrefix);

    /**
     * Creates a new MetricsScope.
     *
     * @param prefix    the prefix to associated with this metrics scope's metrics.
     * @param autoTimer whether the scope should automatically time running time.
     * @param autoFault whether the scope should automatically "success" has not been marked, assume it's a failure.
     * @return a new MetricsScope.
     */
    MetricsScope create(String prefix, boolean autoTimer, boolean autoFault);

    /**
     * Creates a new MetricsScope.
     *
     * @param prefix           the prefix to associated with this metrics scope's metrics.
     * @param secondaryPrefixes a set of secondary prefixes that may be used to associate metrics to a MetricsScope.
     * @param autoTimer        whether the scope should automatically time running time.
     * @param autoFault        whether the scope should automatically "success" has not been marked, assume it's a
     *                         failure.
     * @return a new MetricsScope.
     */
    MetricsScope create(String prefix, String[] secondaryPrefixes, boolean autoTimer, boolean autoFault);

    /**
     * Creates a new MetricsScope.
     *
     * @param prefix the prefix to associated with this metrics scope's metrics.
     * @return a new MetricsScope.
     */
    MetricsScope parent(String prefix);

    /**
     * Creates a new MetricsScope.
     *
     * @param prefix          the prefix to associated with this metrics scope's metrics.
     * @param secondaryPrefix a secondary prefix that may be used to associate metrics to a MetricsScope.
     * @return a new MetricsScope.
     */
    MetricsScope parent(String prefix, String... secondaryPrefix);

    /**
     * Creates a new MetricsScope.
     *
     * @param prefix    the prefix to associated with this metrics scope's metrics.
     * @param autoTimer whether the scope should automatically time running time.
     * @param autoFault whether the scope should automatically "success" has not been marked, assume it's a failure.
     * @return a new MetricsScope.
     */
    MetricsScope parent(String prefix, boolean autoTimer, boolean autoFault);

    /**
     * Creates a new MetricsScope.
     *
     * @param prefix           the prefix to associated with this metrics scope's metrics.
     * @param secondaryPrefixes a set of secondary prefixes that may be used to associate metrics to a MetricsScope.
     * @param autoTimer        whether the scope should automatically time running time.
     * @param autoFault        whether the scope should automatically "success" has not been marked, assume it's a
     *                         failure.
     * @return a new MetricsScope.
     */
    MetricsScope parent(String prefix, String[] secondaryPrefixes, boolean autoTimer, boolean autoFault);

    /**
     * Gets the current MetricsScope associated with this thread. Will always return a valid MetricScope
     * (even if it is a NOP implementation).
     *
     * @return a MetricsScope
     */
    MetricsScope current();

    /**
     * Shuts down the metricsScopeFactory.  Primarily useful if this implementation needs to run on a background thread.
     */
    default void shutdown() {
    }

}
