/*
 * Offers a builder that turns a supplier of RSA private keys into a signing authentication client.
 */
package com.oracle.pic.identity.authentication;

import com.oracle.pic.identity.authentication.key.KeySupplier;

import java.security.interfaces.RSAPrivateKey;

import javax.annotation.Nonnull;

/**
 * Builders of the clients that authenticate outgoing requests.
 */
public final class AuthenticationClient {

    /**
     * Holds only nested builders; never instantiated.
     */
    private AuthenticationClient() {
    }

    /**
     * Builds a client that signs requests with the private key of a key supplier.
     */
    public static class SignedRequestBuilder {

        private final KeySupplier<RSAPrivateKey> keySupplier;

        public SignedRequestBuilder(@Nonnull KeySupplier<RSAPrivateKey> keySupplier) {
            this.keySupplier = keySupplier;
        }

        /**
         * Each call returns a new client built around the same key supplier.
         */
        public SignedRequestAuthenticationClient build() {
            return new SignedRequestAuthenticationClient(keySupplier);
        }
    }
}
