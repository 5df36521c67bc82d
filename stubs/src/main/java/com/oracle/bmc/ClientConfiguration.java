// Stand-in for the cloud SDK 1.x com.oracle.bmc.ClientConfiguration: timeouts, async threads, retry and circuit-breaker settings of a client.
package com.oracle.bmc;

import com.oracle.bmc.circuitbreaker.CircuitBreakerConfiguration;
import com.oracle.bmc.retrier.RetryConfiguration;

public class ClientConfiguration {
    private final int connectionTimeoutMillis;
    private final int readTimeoutMillis;
    private final int maxAsyncThreads;
    private final RetryConfiguration retryConfiguration;
    private final CircuitBreakerConfiguration circuitBreakerConfiguration;

    ClientConfiguration(ClientConfigurationBuilder b) {
        this.connectionTimeoutMillis = b.connectionTimeoutMillis;
        this.readTimeoutMillis = b.readTimeoutMillis;
        this.maxAsyncThreads = b.maxAsyncThreads;
        this.retryConfiguration = b.retryConfiguration;
        this.circuitBreakerConfiguration = b.circuitBreakerConfiguration;
    }

    public static ClientConfigurationBuilder builder() {
        return new ClientConfigurationBuilder();
    }

    public int getConnectionTimeoutMillis() { return connectionTimeoutMillis; }

    public int getReadTimeoutMillis() { return readTimeoutMillis; }

    public int getMaxAsyncThreads() { return maxAsyncThreads; }

    public RetryConfiguration getRetryConfiguration() { return retryConfiguration; }

    public CircuitBreakerConfiguration getCircuitBreakerConfiguration() { return circuitBreakerConfiguration; }

    public static class ClientConfigurationBuilder {
        private int connectionTimeoutMillis = 10000;
        private int readTimeoutMillis = 60000;
        private int maxAsyncThreads = 50;
        private RetryConfiguration retryConfiguration = RetryConfiguration.NO_RETRY_CONFIGURATION;
        private CircuitBreakerConfiguration circuitBreakerConfiguration;

        public ClientConfigurationBuilder connectionTimeoutMillis(int v) { this.connectionTimeoutMillis = v; return this; }

        public ClientConfigurationBuilder readTimeoutMillis(int v) { this.readTimeoutMillis = v; return this; }

        public ClientConfigurationBuilder maxAsyncThreads(int v) { this.maxAsyncThreads = v; return this; }

        public ClientConfigurationBuilder retryConfiguration(RetryConfiguration v) { this.retryConfiguration = v; return this; }

        public ClientConfigurationBuilder circuitBreakerConfiguration(CircuitBreakerConfiguration v) {
            this.circuitBreakerConfiguration = v;
            return this;
        }

        public ClientConfiguration build() { return new ClientConfiguration(this); }
    }
}
