/*
 * Caches a parameter list per request key for a caller-chosen lifetime, and empties when closed.
 */
package com.oracle.pic.identity.authentication.credential.cache;

import com.oracle.pic.identity.authentication.credential.CredentialAuthenticatorInfo;

import java.time.Duration;
import java.util.List;
import java.util.Optional;

/**
 * Remembers the credential parameters of a service and client for a while.
 */
public interface CredentialCache extends AutoCloseable {

    Optional<List<String>> getParameterList(CredentialAuthenticatorInfo key);

    void putParameterList(CredentialAuthenticatorInfo key, List<String> parameters, Duration expiration);

    /**
     * Redeclared without a checked exception, so try-with-resources needs no catch.
     */
    @Override
    void close();
}
