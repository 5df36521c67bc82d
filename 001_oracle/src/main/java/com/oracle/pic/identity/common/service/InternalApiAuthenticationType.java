package com.oracle.pic.identity.common.service;

/**
 * Describes if an internal API requires authentication, and determines if an authentication filter should complete
 * authentication.
 */
public enum InternalApiAuthenticationType {

    /**
     * Authentication is bypassed.
     */
    BYPASS,

    /**
     * Authentication is required in production.
     */
    REQUIRED_IN_PRODUCTION,

    /**
     * Authentication is required.
     */
    ALWAYS_REQUIRED
}
