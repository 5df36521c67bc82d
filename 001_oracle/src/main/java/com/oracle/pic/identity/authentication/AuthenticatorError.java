/*
 * Reasons an authentication attempt can fail, carried by a failed SecurityContext.
 */
package com.oracle.pic.identity.authentication;

/**
 * Why authentication failed.
 */
public enum AuthenticatorError {
    MISSING_AUTHENTICATION_INFO,
    INVALID_AUTHENTICATION_INFO,
    AUTH_SERVICE_UNAVAILABLE
}
