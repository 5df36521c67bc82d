// Stand-in for the cloud SDK 1.x com.oracle.bmc.http.internal.RetryUtils: tells the service whether the client retries (opc-client-retries).
package com.oracle.bmc.http.internal;

import com.oracle.bmc.retrier.BmcGenericRetrier;
import com.oracle.bmc.waiter.WaiterConfiguration;

public final class RetryUtils {
    public static final String OPC_CLIENT_RETRIES_HEADER = "opc-client-retries";

    private RetryUtils() {
    }

    /** "true" when the retrier would make a second attempt after a failed first one. */
    public static void setClientRetriesHeader(WrappedInvocationBuilder ib, BmcGenericRetrier retrier) {
        boolean retries = !retrier.getRetryConfiguration().getTerminationStrategy()
                .shouldTerminate(new WaiterConfiguration.WaitContext(System.currentTimeMillis(), 1));
        ib.header(OPC_CLIENT_RETRIES_HEADER, Boolean.toString(retries));
    }
}
