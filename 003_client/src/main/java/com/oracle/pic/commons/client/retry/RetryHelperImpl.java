package com.oracle.pic.commons.client.retry;

import com.oracle.pic.commons.client.exceptions.RestClientException;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

/**
 * Manager class that wraps HTTP Call operation using the provided {@link RetryConfig}
 * A sample Retry config:
 * com.oracle.pic.commons.client.retry.RetryConfig
 * .builder()
 * .maxRetries(DEFAULT_RETRIES)
 * .minRetryDelayInMs(DEFAULT_MIN_RETRY_DELAY)
 * .maxRetryDelayInMs(DEFAULT_MAX_RETRY_DELAY)
 * .retryableStatusCodeFamilies(DEFAULT_RETRYABLE_ERROR_FAMILY)
 * .retryableStatusCodes(DEFAULT_RETRYABLE_ERROR_CODES)
 * .build();
 */
@Slf4j
public class RetryHelperImpl implements RetryHelper {

    /**
     * java.util.Random is thread-safe, so all instances share one generator.
     */
    private static final Random RNG = new Random();

    private final RetryConfig config;
    private final Set<Integer> retryableErrorCodes;
    private final Set<Integer> retryableErrorFamilies;

    public RetryHelperImpl(RetryConfig config) {
        this.config = config;
        this.retryableErrorCodes = createUnmodifiableSet(config.getRetryableStatusCodes());
        this.retryableErrorFamilies = createUnmodifiableSet(config.getRetryableStatusCodeFamilies());
    }

    /**
     * Executes {@link RetryHelper#retry(HttpAction)} action with the provided retry config.
     * @param action    {@link HttpAction}
     * @param <V>       Response type
     */
    @Override
    public <V> V retry(@NonNull RetryHelper.HttpAction<V> action) {
        int retryCounter = 0;
        // The first delay lies in [min, 2*min), at least 1 ms. With the default 20 ms it is 20–39
        // ms. Each later delay lies in [prev, 2*prev) and is capped at maxRetryDelayInMs. With a
        // minimum of 0 or 1, every delay is 1 ms, since (r+1)*1 truncates to 1.
        long sleepMs = Math.max(1, getNextSleepTime(config.getMinRetryDelayInMs()));
        while (true) {
            try {
                // Do the http call
                return action.doAction();
            } catch (Exception ex) {
                // maxRetries counts retries, not calls. With 0 the action runs once; with 3 it
                // runs up to four times. A negative value also means one call.
                if (retryCounter >= config.getMaxRetries() || !canRetry(ex)) {
                    // This rethrow compiles because doAction declares no checked exceptions, so ex
                    // is always unchecked.
                    throw ex;
                }
                retryCounter++;

                // Sleep for a period of time
                try {
                    Thread.sleep(sleepMs);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    log.warn("Interrupt received while sleeping for retry, throwing last received exception");
                    throw ex;
                }
                sleepMs = getNextSleepTime(sleepMs);
            }
            // Retry call
        }
    }

    /**
     * Computes the time to sleep before the next retry.
     *
     * @param currentSleepMs current milli seconds to sleep
     * @return the next sleep time in milli seconds, capped by the configured maximum retry delay
     */
    private long getNextSleepTime(long currentSleepMs) {
        /*
         * Sleep time from [currentSleepInMs, 2*currentSleepInMs), capped by `maxRetryDelayInMs`
         */
        long nextPotentialSleepTimeMs = (long) ((RNG.nextFloat() + 1) * currentSleepMs);
        long cappedNextSleepTimeMs = Math.min(nextPotentialSleepTimeMs, this.config.getMaxRetryDelayInMs());
        return cappedNextSleepTimeMs;
    }

    /**
     * Assesses whether any particular response (status code) can be retriable or not
     *
     * @param responseCode the HTTP call response code
     * @return  true if the response contains a status code in the list of retryable configurations
     */
    private boolean isRetryableResponseCode(int responseCode) {
        // Integer division gives the family: 503 becomes 5. A configured 429 matches only exactly.
        int errorFamily = responseCode / 100;
        return this.retryableErrorCodes.contains(responseCode) || this.retryableErrorFamilies.contains(errorFamily);
    }

    /**
     * Checks the exception against the retryable status codes, or otherwise against the retryable exception types.
     */
    private boolean canRetry(Exception e) {
        // A RestClientException is judged only by its status code, never against
        // retryableExceptions.
        if (e instanceof RestClientException) {
            RestClientException re = (RestClientException) e;
            if (isRetryableResponseCode(re.getHttpCode())) {
                log.warn("Request failed with error that can be retried: HttpCode: {}", re.getHttpCode());
                return true;
            }
        } else if (config.getRetryableExceptions() != null) {
            for (Class<? extends Throwable> excptn : config.getRetryableExceptions()) {
                // isAssignableFrom also matches subclasses of a listed type.
                if (excptn.isAssignableFrom(e.getClass())) {
                    log.warn("Request failed with exception that can be retried: Exception: {}", e.getClass());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null list becomes an empty set. Later changes to the config's lists do not reach this
     * copy.
     */
    private static <V> Set<V> createUnmodifiableSet(Collection<V> collection) {
        Set<V> temp = new HashSet<>();
        if (collection != null) {
            temp.addAll(collection);
        }
        return Collections.unmodifiableSet(temp);
    }

}
