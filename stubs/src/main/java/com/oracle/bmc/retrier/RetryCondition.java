// Stand-in for the cloud SDK 1.x com.oracle.bmc.retrier.RetryCondition.
package com.oracle.bmc.retrier;

import com.oracle.bmc.model.BmcException;

public interface RetryCondition {
    boolean shouldBeRetried(BmcException exception);
}
