package com.oracle.pic.identity.authentication.metrics;

import java.time.Duration;

/**
 * Metrics that record nothing.
 */
public class NoopAuthMetricsImpl implements AuthMetrics {

    @Override
    public void recordCall(String operation, Duration latency) {
    }
}
