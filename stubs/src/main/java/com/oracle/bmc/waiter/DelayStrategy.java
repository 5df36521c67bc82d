// Stand-in for the cloud SDK 1.x com.oracle.bmc.waiter.DelayStrategy: how long to wait before the next attempt.
package com.oracle.bmc.waiter;

public interface DelayStrategy {
    long nextDelay(WaiterConfiguration.WaitContext context);
}
