// Stand-in for the cloud SDK 1.x com.oracle.bmc.util.CircuitBreakerUtils.
package com.oracle.bmc.util;

import com.oracle.bmc.ClientConfiguration;
import com.oracle.bmc.circuitbreaker.CircuitBreakerConfiguration;

public final class CircuitBreakerUtils {
    public static final CircuitBreakerConfiguration DEFAULT_CIRCUIT_BREAKER_CONFIGURATION =
            new CircuitBreakerConfiguration(80, 10);

    private CircuitBreakerUtils() {
    }

    /** The breaker the user configured, or null. */
    public static CircuitBreakerConfiguration getUserDefinedCircuitBreakerConfiguration(ClientConfiguration configuration) {
        return configuration == null ? null : configuration.getCircuitBreakerConfiguration();
    }
}
