// Stand-in for the cloud SDK 1.x com.oracle.bmc.waiter.ExponentialBackoffDelayStrategy: 100 ms doubling per attempt, capped.
package com.oracle.bmc.waiter;

public class ExponentialBackoffDelayStrategy implements DelayStrategy {
    private static final long BASE_DELAY_MS = 100;
    private final long maxDelayInMillis;

    public ExponentialBackoffDelayStrategy(long maxDelayInMillis) {
        this.maxDelayInMillis = maxDelayInMillis;
    }

    @Override
    public long nextDelay(WaiterConfiguration.WaitContext context) {
        int exponent = Math.min(Math.max(context.getAttemptsMade() - 1, 0), 30);
        return Math.min(BASE_DELAY_MS << exponent, maxDelayInMillis);
    }
}
