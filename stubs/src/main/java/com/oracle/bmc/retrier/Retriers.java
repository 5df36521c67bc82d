// Stand-in for the cloud SDK 1.x com.oracle.bmc.retrier.Retriers: picks the request's retry configuration over the client's.
package com.oracle.bmc.retrier;

public final class Retriers {
    private Retriers() {
    }

    public static BmcGenericRetrier createPreferredRetrier(RetryConfiguration requestRetryConfiguration,
            RetryConfiguration clientRetryConfiguration) {
        return createPreferredRetrier(requestRetryConfiguration, clientRetryConfiguration, false);
    }

    public static BmcGenericRetrier createPreferredRetrier(RetryConfiguration requestRetryConfiguration,
            RetryConfiguration clientRetryConfiguration, boolean retryByDefault) {
        RetryConfiguration config = requestRetryConfiguration != null ? requestRetryConfiguration
                : clientRetryConfiguration != null ? clientRetryConfiguration
                : retryByDefault ? RetryConfiguration.SDK_DEFAULT_RETRY_CONFIGURATION
                : RetryConfiguration.NO_RETRY_CONFIGURATION;
        return new BmcGenericRetrier(config);
    }
}
