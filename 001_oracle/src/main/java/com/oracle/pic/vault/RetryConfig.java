/*
 * Holds three retry settings: the maximum number of retries and the minimum and maximum delay in
 * milliseconds. Callers read them through getters and can change them in place through setters.
 * The with-methods give a changed copy instead, and Builder assembles a new instance. Jackson also
 * uses Builder when it reads the settings from JSON. The vault client in this package copies these
 * three values into the commons library's own retry config when it builds its HTTP client.
 */
package com.oracle.pic.vault;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Retry settings for SecretService client.
 */
@JsonDeserialize(builder = RetryConfig.Builder.class)
public class RetryConfig {
    private static final Logger log = LoggerFactory.getLogger(RetryConfig.class);

    /**
     * Maximum number of times to retry.
     */
    int maxRetries;

    /**
     * Minimum time in ms to wait before a retry attempt.
     */
    long minRetryDelayInMs;

    /**
     * Maximum time in ms to wait before a retry attempt.
     */
    long maxRetryDelayInMs;


    /**
     * build and the with-methods all create instances here, and the values are stored exactly as
     * given.
     */
    RetryConfig(int maxRetries, long minRetryDelayInMs, long maxRetryDelayInMs) {
        this.maxRetries = maxRetries;
        this.minRetryDelayInMs = minRetryDelayInMs;
        this.maxRetryDelayInMs = maxRetryDelayInMs;
    }

    public static Builder builder() {
        return new RetryConfig.Builder();
    }

    /**
     * The builder gets its own copies of the primitive values, so later builder calls leave this
     * instance unchanged.
     */
    public Builder toBuilder() {
        return new RetryConfig.Builder().maxRetries(maxRetries).minRetryDelayInMs(minRetryDelayInMs).maxRetryDelayInMs(maxRetryDelayInMs);
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public long getMinRetryDelayInMs() {
        return minRetryDelayInMs;
    }

    public long getMaxRetryDelayInMs() {
        return maxRetryDelayInMs;
    }

    /**
     * Unlike the with-methods, the setters change this object in place, so every holder of the
     * reference sees the change.
     */
    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public void setMinRetryDelayInMs(long minRetryDelayInMs) {
        this.minRetryDelayInMs = minRetryDelayInMs;
    }

    public void setMaxRetryDelayInMs(long maxRetryDelayInMs) {
        this.maxRetryDelayInMs = maxRetryDelayInMs;
    }

    /**
     * If the value is unchanged, the same object comes back. For example, withMaxRetries(3) on an
     * instance that already holds 3 returns this, so a later setter call on either reference
     * affects both.
     */
    public RetryConfig withMaxRetries(int maxRetries) {
        return this.maxRetries == maxRetries ? this : new RetryConfig(maxRetries, this.minRetryDelayInMs, this.maxRetryDelayInMs);
    }

    public RetryConfig withMinRetryDelayInMs(long minRetryDelayInMs) {
        return this.minRetryDelayInMs == minRetryDelayInMs ? this : new RetryConfig(this.maxRetries, minRetryDelayInMs, this.maxRetryDelayInMs);
    }

    public RetryConfig withMaxRetryDelayInMs(long maxRetryDelayInMs) {
        return this.maxRetryDelayInMs == maxRetryDelayInMs ? this : new RetryConfig(this.maxRetries, this.minRetryDelayInMs, maxRetryDelayInMs);
    }

    /**
     * The empty prefix lets a JSON property such as maxRetries bind straight to the builder method
     * of the same name.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        /**
         * Fields that are never set stay at 0, so a JSON object missing a key gives 0 retries or a
         * 0 ms delay.
         */
        private int maxRetries;
        private long minRetryDelayInMs;
        private long maxRetryDelayInMs;

        /**
         * Outside this package, a builder can only be obtained through RetryConfig.builder() or
         * toBuilder().
         */
        Builder() {
        }

        public RetryConfig.Builder maxRetries(int maxRetries) {
            this.maxRetries = maxRetries;
            return this;
        }

        public RetryConfig.Builder minRetryDelayInMs(long minRetryDelayInMs) {
            this.minRetryDelayInMs = minRetryDelayInMs;
            return this;
        }

        public RetryConfig.Builder maxRetryDelayInMs(long maxRetryDelayInMs) {
            this.maxRetryDelayInMs = maxRetryDelayInMs;
            return this;
        }

        public RetryConfig build() {
            return new RetryConfig(this.maxRetries, this.minRetryDelayInMs, this.maxRetryDelayInMs);
        }

        @Override
        public String toString() {
            return "RetryConfig.Builder(maxRetries=" + this.maxRetries + ", minRetryDelayInMs=" + this.minRetryDelayInMs + ", maxRetryDelayInMs=" + this.maxRetryDelayInMs + ")";
        }
    }
}
