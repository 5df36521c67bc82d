package com.oracle.pic.commons.jwt;

/**
 * Checks the signature of a token.
 */
public interface JWTSignatureVerifier {

    /**
     * True when the token is signed and its signature matches the verifier's key.
     */
    boolean verify(JWT jwt);
}
