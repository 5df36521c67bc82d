package com.oracle.pic.identity.authentication.metrics;

import java.time.Duration;

/**
 * Receives the latency of each call the authentication library makes to the identity service.
 */
public interface AuthMetrics {

    /**
     * @param operation what was called (e.g. the request path)
     * @param latency how long the call took
     */
    void recordCall(String operation, Duration latency);
}
