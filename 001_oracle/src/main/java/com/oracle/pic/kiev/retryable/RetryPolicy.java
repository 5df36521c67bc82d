package com.oracle.pic.kiev.retryable;

import com.github.rholder.retry.Attempt;
import com.github.rholder.retry.RetryListener;
import com.github.rholder.retry.StopStrategies;
import com.github.rholder.retry.StopStrategy;
import com.github.rholder.retry.WaitStrategies;
import com.github.rholder.retry.WaitStrategy;

import java.util.concurrent.TimeUnit;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A retry policy with instructs how to {@link WaitStrategy wait} after each failed attempt and when to {@link StopStrategy stop} repeating in case of error.
 */
@Value
@Builder(toBuilder = true)
public class RetryPolicy {

    private static final Logger log = LoggerFactory.getLogger(RetryPolicy.class);

    /**
     * Default retry policy
     */
    public static final RetryPolicy DEFAULT =
            builder()
            .waitJitterPercent(20)
            .waitStrategy(WaitStrategies.exponentialWait(100, 300, TimeUnit.MILLISECONDS))
            .stopStrategy(StopStrategies.stopAfterAttempt(3))
            .build();

    /**
     * A simple listener to logging the failed retry attempt.
     */
    public static final RetryListener LOGGING_LISTENER = new RetryListener() {
        @Override
        public <V> void onRetry(Attempt<V> attempt) {
            // onRetry runs after every attempt, successful ones included, so only failed attempts
            // are logged.
            if (attempt.hasException()) {
                // The trailing Throwable has no placeholder, so SLF4J logs it with its stack
                // trace.
                log.warn("Failed on No.{} attempts.", attempt.getAttemptNumber(), attempt.getExceptionCause());
            }
        }
    };

    /**
     * Same as DEFAULT: three attempts in all, so at most two waits, of 200 ms and then 300 ms (400
     * capped). Each wait is moved by up to 19% jitter, and failed attempts are also logged.
     */
    public static final RetryPolicy DEFAULT_WITH_LOGGING = DEFAULT.toBuilder().retryListener(LOGGING_LISTENER).build();

    /**
     * Required; building without it throws NullPointerException.
     */
    @NonNull
    private final WaitStrategy waitStrategy;

    @NonNull
    private final StopStrategy stopStrategy;

    /**
     * An optional jitter percent between 0 and 99 which controls the random jitter between retries; Default is 0
     * which means no jitter
     */
    private final int waitJitterPercent;

    /**
     * May be null, in which case RetryHelper registers no listener.
     */
    private final RetryListener retryListener;
}
