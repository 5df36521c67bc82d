package com.oracle.pic.commons.jwt.impl;

import com.oracle.pic.commons.jwt.JWTBuilder;
import com.oracle.pic.commons.jwt.JWTParser;
import com.oracle.pic.commons.jwt.JWTSignatureVerifier;

import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import javax.annotation.Nonnull;

/**
 * The entrance class for both building plain JWT and signed JWT, and also parsing JWT string.
 * It does not manipulate JWT objects.
 */
public class JWTs {

    /**
     * This method creates a builder for JWTs signed with the given RSA private key.
     */
    public static JWTBuilder RSABuilder(@Nonnull RSAPrivateKey privateKey) {
        // A null key throws NullPointerException. Tokens are signed with RS256.
        return new RSABuilder(privateKey);
    }

    /**
     * This method creates a builder for properly formatted but UNSIGNED JWTs.
     * This method is ONLY USED FOR TESTING.
     */
    public static JWTBuilder doNotUseForProduction_PlainBuilder() {
        // The tokens carry alg "none", and verifiers from RSAVerifier always return false for
        // them.
        return new PlainBuilder();
    }

    /**
     * This method creates a parser for JWT strings. If the input token or its claims are malformed,
     * a JWTParseException will be thrown.
     */
    public static JWTParser parser() {
        // A new, stateless parser on each call.
        return new JWTParserImpl();
    }

    /**
     * This method creates a signature verifier based on key.
     */
    public static JWTSignatureVerifier RSAVerifier(@Nonnull RSAPublicKey publicKey) {
        // A null key throws NullPointerException before any verifier exists.
        return new RSAVerifier(publicKey);
    }
}
