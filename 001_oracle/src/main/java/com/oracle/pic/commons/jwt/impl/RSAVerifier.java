/*
 * Verifies token signatures with an RSA public key through the shared verify logic. A null key
 * throws NullPointerException.
 */
package com.oracle.pic.commons.jwt.impl;

import com.nimbusds.jose.crypto.RSASSAVerifier;

import java.security.interfaces.RSAPublicKey;

import static com.oracle.pic.commons.jwt.impl.Utils.checkNotNull;

class RSAVerifier extends AbstractVerifier {
    RSAVerifier(RSAPublicKey publicKey) {
        super(new RSASSAVerifier(checkNotNull(publicKey)));
    }
}
