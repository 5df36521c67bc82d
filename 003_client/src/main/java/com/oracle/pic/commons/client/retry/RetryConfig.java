/*
 * Holds the settings a retry helper reads: how many retries to make, the range the back-off delay
 * stays within, and which status codes, status families and exception types count as retryable.
 * Jackson deserializes it through the Builder, whose unprefixed setters match the JSON property
 * names. Any property left out keeps the Builder's default. Fields are final, but the lists are
 * stored as passed and not copied.
 */
package com.oracle.pic.commons.client.retry;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.Collections;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Retry configurations for retriable HTTPS calls.
 */
@Getter
@ToString
@EqualsAndHashCode
@JsonDeserialize(builder = RetryConfig.Builder.class)
public final class RetryConfig {
    /**
     * Zero retries means a failing call is attempted once and its error is rethrown at once.
     */
    private static final int DEFAULT_RETRIES = 0;
    /**
     * defaults to 5xx error cases which can be retriable
     */
    private static final List<Integer> DEFAULT_RETRYABLE_ERROR_FAMILY = Collections.singletonList(5);

    /**
     * 429 is listed on its own because its family, 4, is not retryable by default. A status
     * matches if it is listed here or if its code divided by 100 is in the family list, so 503
     * matches through family 5.
     */
    private static final List<Integer> DEFAULT_RETRYABLE_ERROR_CODES = Collections.singletonList(429);

    /**
     * These are milliseconds. The first sleep is a random value from 20 up to just under 40. Each
     * later sleep is the previous one times a random factor from 1 up to 2, capped at 5000.
     */
    private static final long DEFAULT_MIN_RETRY_DELAY = 20;
    private static final long DEFAULT_MAX_RETRY_DELAY = 5000;
    /**
     * This is empty by default, so only the status codes of a RestClientException decide a retry
     * until types are added. A listed type also matches its subclasses.
     */
    private static final List<Class<? extends Throwable>> DEFAULT_RETRYABLE_EXCEPTIONS_LIST = Collections.emptyList();

    @JsonProperty
    private final int maxRetries;
    @JsonProperty
    private final long minRetryDelayInMs;
    @JsonProperty
    private final long maxRetryDelayInMs;
    @JsonProperty
    private final List<Integer> retryableStatusCodeFamilies;
    @JsonProperty
    private final List<Integer> retryableStatusCodes;
    @JsonProperty
    private final List<Class<? extends Throwable>> retryableExceptions;


    /**
     * The arguments are not checked, so a minimum delay above the maximum just means every sleep
     * is capped at the maximum.
     */
    RetryConfig(
            int maxRetries,
            long minRetryDelayInMs,
            long maxRetryDelayInMs,
            List<Integer> retryableStatusCodeFamilies,
            List<Integer> retryableStatusCodes,
            List<Class<? extends Throwable>> retryableExceptions) {
        this.maxRetries = maxRetries;
        this.minRetryDelayInMs = minRetryDelayInMs;
        this.maxRetryDelayInMs = maxRetryDelayInMs;
        this.retryableStatusCodeFamilies = retryableStatusCodeFamilies;
        this.retryableStatusCodes = retryableStatusCodes;
        this.retryableExceptions = retryableExceptions;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Defaults to no retries, with an exponential back off between retries when they are configured
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        /**
         * Each field starts at its default, so a Builder with no setter calls builds a config with
         * no retries, a 20 to 5000 ms delay, family 5, code 429 and no exception types.
         */
        int maxRetries = DEFAULT_RETRIES;
        long minRetryDelayInMs = DEFAULT_MIN_RETRY_DELAY;
        long maxRetryDelayInMs = DEFAULT_MAX_RETRY_DELAY;
        List<Integer> retryableStatusCodeFamilies = DEFAULT_RETRYABLE_ERROR_FAMILY;
        List<Integer> retryableStatusCodes = DEFAULT_RETRYABLE_ERROR_CODES;
        List<Class<? extends Throwable>> retryableExceptions = DEFAULT_RETRYABLE_EXCEPTIONS_LIST;

        Builder() {
        }

        @JsonProperty
        public Builder maxRetries(int maxRetries) {
            this.maxRetries = maxRetries;
            return this;
        }

        @JsonProperty
        public Builder minRetryDelayInMs(long minRetryDelayInMs) {
            this.minRetryDelayInMs = minRetryDelayInMs;
            return this;
        }

        @JsonProperty
        public Builder maxRetryDelayInMs(long maxRetryDelayInMs) {
            this.maxRetryDelayInMs = maxRetryDelayInMs;
            return this;
        }

        @JsonProperty
        public Builder retryableStatusCodeFamilies(List<Integer> retryableStatusCodeFamilies) {
            // A list passed here replaces the default and is not merged with it. An empty list
            // turns off family matching, and the helper also treats null as empty.
            this.retryableStatusCodeFamilies = retryableStatusCodeFamilies;
            return this;
        }

        @JsonProperty
        public Builder retryableStatusCodes(List<Integer> retryableStatusCodes) {
            this.retryableStatusCodes = retryableStatusCodes;
            return this;
        }

        @JsonProperty
        public Builder retryableExceptions(List<Class<? extends Throwable>> retryableExceptions) {
            this.retryableExceptions = retryableExceptions;
            return this;
        }

        public RetryConfig build() {
            return new RetryConfig(maxRetries, minRetryDelayInMs, maxRetryDelayInMs, retryableStatusCodeFamilies,
                    retryableStatusCodes, retryableExceptions);
        }

        @Override
        public String toString() {
            return "RetryConfig.Builder(maxRetries=" + maxRetries + ", minRetryDelayInMs=" + minRetryDelayInMs
                    + ", maxRetryDelayInMs=" + maxRetryDelayInMs + ", retryableStatusCodeFamilies="
                    + retryableStatusCodeFamilies + ", retryableStatusCodes=" + retryableStatusCodes
                    + ", retryableExceptions=" + retryableExceptions + ")";
        }
    }
}
