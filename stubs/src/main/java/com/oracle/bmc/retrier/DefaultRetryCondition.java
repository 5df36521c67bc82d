// Stand-in for the cloud SDK 1.x com.oracle.bmc.retrier.DefaultRetryCondition: retries throttling (429), server errors (5xx but 501),
// 409 IncorrectState and calls that got no answer.
package com.oracle.bmc.retrier;

import com.oracle.bmc.model.BmcException;

public class DefaultRetryCondition implements RetryCondition {
    @Override
    public boolean shouldBeRetried(BmcException exception) {
        int status = exception.getStatusCode();
        if (status == -1) {
            return true;
        }
        if (status == 409 && "IncorrectState".equals(exception.getServiceCode())) {
            return true;
        }
        return status == 429 || (status >= 500 && status != 501);
    }
}
