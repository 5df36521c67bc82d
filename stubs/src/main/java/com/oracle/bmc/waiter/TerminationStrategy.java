// Stand-in for the cloud SDK 1.x com.oracle.bmc.waiter.TerminationStrategy: when to stop polling or retrying.
package com.oracle.bmc.waiter;

public interface TerminationStrategy {
    boolean shouldTerminate(WaiterConfiguration.WaitContext context);
}
