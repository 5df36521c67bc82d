// Stand-in for the cloud SDK 1.x com.oracle.bmc.circuitbreaker.CircuitBreakerConfiguration: settings of a client circuit breaker.
package com.oracle.bmc.circuitbreaker;

public class CircuitBreakerConfiguration {
    private final int failureRateThreshold;
    private final int minimumNumberOfCalls;

    public CircuitBreakerConfiguration(int failureRateThreshold, int minimumNumberOfCalls) {
        this.failureRateThreshold = failureRateThreshold;
        this.minimumNumberOfCalls = minimumNumberOfCalls;
    }

    public int getFailureRateThreshold() { return failureRateThreshold; }

    public int getMinimumNumberOfCalls() { return minimumNumberOfCalls; }
}
