// Stand-in for the cloud SDK 1.x com.oracle.bmc.waiter.MaxAttemptsTerminationStrategy: stops after a number of attempts.
package com.oracle.bmc.waiter;

public class MaxAttemptsTerminationStrategy implements TerminationStrategy {
    private final int maxAttempts;

    public MaxAttemptsTerminationStrategy(int maxAttempts) {
        if (maxAttempts < 1) {
            throw new IllegalArgumentException("maxAttempts must be at least 1");
        }
        this.maxAttempts = maxAttempts;
    }

    public int getMaxAttempts() { return maxAttempts; }

    @Override
    public boolean shouldTerminate(WaiterConfiguration.WaitContext context) {
        return context.getAttemptsMade() >= maxAttempts;
    }
}
