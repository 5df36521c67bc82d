package com.oracle.pic.identity.authentication.metrics;

import java.time.Duration;

/**
 * Times one call: started when created, recorded to the metrics when closed.
 */
public class AuthMetricsTimer implements AutoCloseable {

    private final AuthMetrics authMetrics;
    private final String operation;
    private final long startNanos = System.nanoTime();

    public AuthMetricsTimer(AuthMetrics authMetrics, String operation) {
        this.authMetrics = authMetrics;
        this.operation = operation;
    }

    @Override
    public void close() {
        authMetrics.recordCall(operation, Duration.ofNanos(System.nanoTime() - startNanos));
    }
}
