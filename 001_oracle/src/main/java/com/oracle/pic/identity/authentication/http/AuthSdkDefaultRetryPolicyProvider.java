/*
 * Constant holder for the default retry policy that the library's identity-service calls fall back
 * on. The class is final with a private constructor, so it can be neither instantiated nor
 * extended.
 */
package com.oracle.pic.identity.authentication.http;

import com.oracle.pic.commons.http.HttpRetryPolicy;

import java.time.Duration;

/**
 * The retry policy of the authentication library's calls to the identity service when the caller
 * sets none: 5 s per attempt, retries for up to 10 s, backing off from 200 ms.
 */
public final class AuthSdkDefaultRetryPolicyProvider {

    public static final HttpRetryPolicy DEFAULT_RETRY_POLICY = HttpRetryPolicy.builder()
            .timeOut(Duration.ofSeconds(5))
            .maxElapsedTime(Duration.ofSeconds(10))
            .initialBackOff(Duration.ofMillis(200))
            .multiplier(2.0)
            .randomizationFactor(0.2)
            .build();

    private AuthSdkDefaultRetryPolicyProvider() {
    }
}
