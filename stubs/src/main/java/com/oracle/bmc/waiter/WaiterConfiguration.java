// Stand-in for the cloud SDK 1.x com.oracle.bmc.waiter.WaiterConfiguration: the state (start time, attempts made) strategies decide on.
package com.oracle.bmc.waiter;

public final class WaiterConfiguration {
    private WaiterConfiguration() {
    }

    public static final class WaitContext {
        private final long startTime;
        private final int attemptsMade;

        public WaitContext(long startTime, int attemptsMade) {
            this.startTime = startTime;
            this.attemptsMade = attemptsMade;
        }

        public long getStartTime() { return startTime; }

        public int getAttemptsMade() { return attemptsMade; }
    }
}
