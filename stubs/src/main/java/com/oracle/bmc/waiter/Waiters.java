// Stand-in for the cloud SDK 1.x com.oracle.bmc.waiter.Waiters.
package com.oracle.bmc.waiter;

public final class Waiters {
    /** Up to 20 minutes of polling, delays doubling up to 30 s. */
    public static final BmcGenericWaiter DEFAULT_POLLING_WAITER = new BmcGenericWaiter(
            context -> System.currentTimeMillis() - context.getStartTime() > 20 * 60 * 1000L,
            new ExponentialBackoffDelayStrategy(30000));

    private Waiters() {
    }

    public static BmcGenericWaiter newWaiter(TerminationStrategy terminationStrategy, DelayStrategy delayStrategy) {
        return new BmcGenericWaiter(terminationStrategy, delayStrategy);
    }
}
