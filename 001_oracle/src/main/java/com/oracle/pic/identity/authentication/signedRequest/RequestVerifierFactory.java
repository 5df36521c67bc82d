package com.oracle.pic.identity.authentication.signedRequest;

import com.oracle.pic.identity.authentication.key.KeySupplier;

import java.security.interfaces.RSAPublicKey;
import java.time.Clock;

/**
 * Creates the verifier that checks a request signature against the signer's public keys.
 */
public class RequestVerifierFactory {

    private final Clock clock;

    public RequestVerifierFactory() {
        this(Clock.systemUTC());
    }

    public RequestVerifierFactory(Clock clock) {
        this.clock = clock;
    }

    public InsecureCasperSignatureVerifier create(KeySupplier<RSAPublicKey> keySupplier) {
        return new InsecureCasperSignatureVerifier(keySupplier, clock);
    }
}
