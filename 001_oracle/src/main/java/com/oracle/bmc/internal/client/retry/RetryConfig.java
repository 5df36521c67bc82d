/*
 * Immutable retry settings read by CustomRetryCondition, made with the Lombok builder or from
 * JSON. Jackson routes JSON through the same Builder using un-prefixed method names, so any
 * property left out keeps its builder default.
 */
package com.oracle.bmc.internal.client.retry;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.Collections;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;

@JsonDeserialize(builder = RetryConfig.Builder.class)
@Data
@lombok.Builder(builderClassName = "Builder")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public final class RetryConfig {

    private static final int DEFAULT_RETRIES = 0; // if not set, disables the retries
    /**
     * Family 5 covers every 5xx status, because CustomRetryCondition compares statusCode / 100
     * against this list.
     */
    private static final List<Integer> DEFAULT_RETRYABLE_ERROR_FAMILY = Collections.singletonList(5);
    private static final List<Integer> DEFAULT_RETRYABLE_ERROR_CODES = Collections.singletonList(429);
    private static final long DEFAULT_MIN_RETRY_DELAY = 20L;
    private static final long DEFAULT_MAX_RETRY_DELAY = 5000L;
    private static final List<Class<? extends Throwable>> DEFAULT_RETRYABLE_EXCEPTIONS_LIST = Collections.emptyList();

    @JsonProperty
    private final int maxRetries;

    @Deprecated
    @JsonProperty
    private final long minRetryDelayInMs;

    @JsonProperty
    private final long maxRetryDelayInMs;

    @JsonProperty
    private final List<Integer> retryableStatusCodeFamilies;

    @JsonProperty
    private final List<Integer> retryableStatusCodes;


    /**
     * Empty by default, so CustomRetryCondition matches no exception type here unless classes are
     * added.
     */
    @JsonProperty
    private final List<Class<? extends Throwable>> retryableExceptions;


    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        int maxRetries = DEFAULT_RETRIES;
        long minRetryDelayInMs = DEFAULT_MIN_RETRY_DELAY;
        long maxRetryDelayInMs = DEFAULT_MAX_RETRY_DELAY;
        List<Integer> retryableStatusCodeFamilies = DEFAULT_RETRYABLE_ERROR_FAMILY;
        List<Integer> retryableStatusCodes = DEFAULT_RETRYABLE_ERROR_CODES;
        List<Class<? extends Throwable>> retryableExceptions = DEFAULT_RETRYABLE_EXCEPTIONS_LIST;
    }

}
