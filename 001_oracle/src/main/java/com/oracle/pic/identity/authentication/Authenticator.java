/*
 * Generic contract of one authentication step: it takes a supplier of request data and returns a
 * result, or signals an unavailable server.
 */
package com.oracle.pic.identity.authentication;

import com.oracle.pic.identity.authentication.error.AuthServerUnavailableException;

/**
 * Authenticates a request given as I, supplied through S, with result R.
 */
public interface Authenticator<I, S, R> {

    R authenticate(S supplier) throws AuthServerUnavailableException;
}
