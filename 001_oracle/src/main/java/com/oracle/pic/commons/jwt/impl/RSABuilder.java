package com.oracle.pic.commons.jwt.impl;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSSigner;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jwt.SignedJWT;
import com.oracle.pic.commons.jwt.JWT;
import com.oracle.pic.commons.jwt.JWTBuilder;
import com.oracle.pic.commons.jwt.JWTException;

import java.security.interfaces.RSAPrivateKey;

import static com.oracle.pic.commons.jwt.impl.Utils.checkNotNull;

/**
 * This class is used to build a signed JWS.
 * @see com.nimbusds.jwt.SignedJWT is an internal structure of nimbus-jose-jwt library.
 */
class RSABuilder extends AbstractBuilder {

    private final JWSHeader.Builder headerBuilder;
    private final JWSSigner signer;

    RSABuilder(RSAPrivateKey privateKey) {
        // The algorithm is fixed to DEFAULT_RSA, and setKeyId is the only header field callers can
        // change.
        headerBuilder = new JWSHeader.Builder(AlgorithmUtil.getAlgorithm(AlgorithmUtil.DEFAULT_RSA));
        signer = new RSASSASigner(checkNotNull(privateKey));
    }

    @Override
    /**
     * Sets the key id (kid) in the header, which tells verifiers which key signed the token.
     */
    public JWTBuilder setKeyId(String keyId) {
        // The last call wins.
        headerBuilder.keyID(keyId);
        return this;
    }

    @Override
    public JWT build() {
        // Header and claims are captured at this point, so the builder can be reused and each
        // build signs a new token.
        SignedJWT signedJWT = new SignedJWT(headerBuilder.build(), getClaimsSet());
        try {
            signedJWT.sign(signer);
            return new JWTSignedImpl(signedJWT);
        } catch (JOSEException e) {
            // Signing failures surface as unchecked JWTException.
            throw new JWTException(e.getMessage(), e);
        }
    }
}
