// Stand-in for the cloud SDK 1.x com.oracle.bmc.retrier.RetryConfiguration: termination, delay and retry condition of a call.
package com.oracle.bmc.retrier;

import com.oracle.bmc.waiter.DelayStrategy;
import com.oracle.bmc.waiter.ExponentialBackoffDelayStrategy;
import com.oracle.bmc.waiter.MaxAttemptsTerminationStrategy;
import com.oracle.bmc.waiter.TerminationStrategy;

public class RetryConfiguration {
    /** Up to 8 attempts, delays doubling up to 30 s, default condition. */
    public static final RetryConfiguration SDK_DEFAULT_RETRY_CONFIGURATION = builder().build();
    /** A single attempt. */
    public static final RetryConfiguration NO_RETRY_CONFIGURATION =
            builder().terminationStrategy(new MaxAttemptsTerminationStrategy(1)).build();

    private final TerminationStrategy terminationStrategy;
    private final DelayStrategy delayStrategy;
    private final RetryCondition retryCondition;

    RetryConfiguration(TerminationStrategy terminationStrategy, DelayStrategy delayStrategy, RetryCondition retryCondition) {
        this.terminationStrategy = terminationStrategy;
        this.delayStrategy = delayStrategy;
        this.retryCondition = retryCondition;
    }

    public static Builder builder() {
        return new Builder();
    }

    public TerminationStrategy getTerminationStrategy() { return terminationStrategy; }

    public DelayStrategy getDelayStrategy() { return delayStrategy; }

    public RetryCondition getRetryCondition() { return retryCondition; }

    public static class Builder {
        private TerminationStrategy terminationStrategy = new MaxAttemptsTerminationStrategy(8);
        private DelayStrategy delayStrategy = new ExponentialBackoffDelayStrategy(30000);
        private RetryCondition retryCondition = new DefaultRetryCondition();

        public Builder terminationStrategy(TerminationStrategy v) { this.terminationStrategy = v; return this; }

        public Builder delayStrategy(DelayStrategy v) { this.delayStrategy = v; return this; }

        public Builder retryCondition(RetryCondition v) { this.retryCondition = v; return this; }

        public RetryConfiguration build() {
            return new RetryConfiguration(terminationStrategy, delayStrategy, retryCondition);
        }
    }
}
