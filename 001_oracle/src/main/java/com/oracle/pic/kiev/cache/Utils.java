/*
 * Supplies a metrics scope that is never null and a helper that times a cache operation. withTimer
 * starts a named timer on the given scope, runs the operation and stops the timer in a finally
 * block, so the timer is stopped whether the operation returns or throws.
 */
package com.oracle.pic.kiev.cache;

import com.oracle.pic.commons.metrics.DefaultMetricsScopeFactory;
import com.oracle.pic.commons.metrics.MetricsAssociationStrategy;
import com.oracle.pic.commons.metrics.MetricsScope;
import com.oracle.pic.commons.metrics.emitters.NopMetricEmitter;
import com.oracle.pic.commons.metrics.loggers.NopMetricsScopeLogger;
import com.oracle.pic.commons.metrics.metrictypes.Timer;
import com.oracle.pic.commons.metrics.naming.NopMetricsNamingStrategy;

public class Utils {

    // Fallback scope that emits and logs nothing, used when no scope is current.
    private static final MetricsScope NO_OP_METRICS_SCOPE = new DefaultMetricsScopeFactory(new NopMetricEmitter(),
            new NopMetricsScopeLogger(), MetricsAssociationStrategy.NONE, new NopMetricsNamingStrategy())
            .create("NO_METRICS");

    /**
     * Falls back to the shared no-op scope when none is current, so callers can record metrics
     * without a null check.
     */
    public static MetricsScope getCurrentMetricsScope() {
        MetricsScope scope = MetricsScope.current();
        return (null == scope) ? NO_OP_METRICS_SCOPE : scope;
    }

    public static <T> T withTimer(MetricsScope scope,
                                  String timerName,
                                  KCacheOperation<T> operation) throws KievCacheException {

        // Starts null so the finally block can tell whether timerStart succeeded; if it threw,
        // there is nothing to stop.
        Timer timer = null;
        try {
            timer = scope.timerStart(timerName);
            return operation.execute();
        } finally {
            if (null != timer) {
                scope.timerStop(timer);
            }
        }
    }

    /**
     * Lets withTimer take a lambda that throws the checked KievCacheException.
     */
    @FunctionalInterface
    public interface KCacheOperation<T> {
        T execute() throws KievCacheException;
    }
}
