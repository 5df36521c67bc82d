// Stand-in for the cloud SDK 1.x com.oracle.bmc.retrier.BmcGenericRetrier: runs a call again while the retry configuration allows.
package com.oracle.bmc.retrier;

import com.oracle.bmc.model.BmcException;
import com.oracle.bmc.waiter.WaiterConfiguration;

import java.util.function.Function;

public class BmcGenericRetrier {
    private final RetryConfiguration retryConfiguration;

    public BmcGenericRetrier(RetryConfiguration retryConfiguration) {
        this.retryConfiguration = retryConfiguration;
    }

    public RetryConfiguration getRetryConfiguration() {
        return retryConfiguration;
    }

    public <REQ, RESP> RESP execute(REQ request, Function<REQ, RESP> call) {
        long start = System.currentTimeMillis();
        int attempts = 0;
        while (true) {
            attempts++;
            try {
                return call.apply(request);
            } catch (BmcException e) {
                WaiterConfiguration.WaitContext context = new WaiterConfiguration.WaitContext(start, attempts);
                if (!retryConfiguration.getRetryCondition().shouldBeRetried(e)
                        || retryConfiguration.getTerminationStrategy().shouldTerminate(context)) {
                    throw e;
                }
                try {
                    Thread.sleep(retryConfiguration.getDelayStrategy().nextDelay(context));
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        }
    }
}
