/*
 * Configuration holder for a single required maximum duration, checked non-null by bean
 * validation.
 */
package com.oracle.pic.identity.common.configuration;

import io.dropwizard.util.Duration;

import javax.validation.constraints.NotNull;

public class AuthNClientConfig {

    @NotNull
    private Duration maxDuration;

    public Duration getMaxDuration() {
        return maxDuration;
    }
}
