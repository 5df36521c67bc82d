/*
 * Immutable timeout and exponential back-off settings, made through a Lombok builder whose fields
 * start at the defaults below. Jackson also reads the class through that builder with no method
 * prefix, so JSON keys match the field names and any absent key keeps its default.
 */
package com.oracle.pic.commons.http;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.time.Duration;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;

@Getter
@ToString
@Builder
@JsonDeserialize(builder = HttpRetryPolicy.HttpRetryPolicyBuilder.class)
public class HttpRetryPolicy {
    /**
     * With all defaults and no randomization, retry waits grow as 200, 300, 450, 675 ms and so on,
     * and retries stop once 5 seconds have passed.
     */
    static final Duration DEFAULT_TIMEOUT = Duration.ofSeconds(5);
    static final Duration DEFAULT_MAX_ELAPSED_TIME = Duration.ofSeconds(5);
    static final Duration DEFAULT_INITIAL_BACKOFF = Duration.ofMillis(200);
    static final double DEFAULT_MULTIPLIER = 1.5;
    static final double DEFAULT_RANDOM_FACTOR = 0.0;

    /**
     * Passing a null duration to the builder makes build() throw NullPointerException.
     */
    @NonNull
    private Duration timeOut;
    @NonNull
    private Duration maxElapsedTime;
    @NonNull
    private Duration initialBackOff;
    private double multiplier;
    private double randomizationFactor;

    /**
     * Must stay below the DEFAULT_ constants: static fields initialize in textual order, and each
     * new builder copies those constants, so placing this line earlier would yield null durations.
     */
    public static final HttpRetryPolicy DEFAULT_RETRY_POLICY = HttpRetryPolicy.builder().build();

    @JsonPOJOBuilder(withPrefix = "")
    public static class HttpRetryPolicyBuilder {
        private Duration timeOut = DEFAULT_TIMEOUT;
        private Duration maxElapsedTime = DEFAULT_MAX_ELAPSED_TIME;
        private Duration initialBackOff = DEFAULT_INITIAL_BACKOFF;
        private double multiplier = DEFAULT_MULTIPLIER;
        private double randomizationFactor = DEFAULT_RANDOM_FACTOR;
    }
}
