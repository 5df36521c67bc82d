/*
 * Decides whether a failed call is retried by checking exact status codes, then status-code
 * families, then exception types, in that order. When none matches, or no RetryConfig is set, the
 * decision falls to DefaultRetryCondition.
 */
package com.oracle.bmc.internal.client.retry;

import com.oracle.bmc.model.BmcException;
import com.oracle.bmc.retrier.DefaultRetryCondition;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.ToString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@AllArgsConstructor
@ToString
public class CustomRetryCondition extends DefaultRetryCondition {

    private static final Logger LOG = LoggerFactory.getLogger(CustomRetryCondition.class);

    private final RetryConfig retryConfig;

    @Override
    public boolean shouldBeRetried(@NonNull BmcException exception) {
        if (retryConfig != null) {
            // check for status code
            if (retryConfig.getRetryableStatusCodes().contains(exception.getStatusCode())) {
                 return true;
            }
            // check for status code family
            int errorFamily = exception.getStatusCode() / 100;
            if (retryConfig.getRetryableStatusCodeFamilies().contains(errorFamily)) {
                return true;
            }
            // check if exception is retryable
            if (retryConfig.getRetryableExceptions() != null) {
                for(Class<? extends Throwable> ex : retryConfig.getRetryableExceptions()) {
                    // isAssignableFrom matches the listed class and any of its subclasses, so
                    // listing a supertype covers every subtype.
                    if(ex.isAssignableFrom(exception.getClass())) {
                        LOG.warn("Request failed with exception that can be retried: Exception: {}", exception.getClass());
                        return true;
                    }
                }
            }
        }
        return super.shouldBeRetried(exception);
    }
}
