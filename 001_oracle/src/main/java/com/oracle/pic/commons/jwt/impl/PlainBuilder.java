package com.oracle.pic.commons.jwt.impl;

import com.nimbusds.jwt.PlainJWT;
import com.oracle.pic.commons.jwt.JWT;
import com.oracle.pic.commons.jwt.JWTBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//Provides an implementation of builder that is needed for testing.
//This builder only supports "none" algorithm.
class PlainBuilder extends AbstractBuilder {
    private final static  Logger log = LoggerFactory.getLogger(PlainBuilder.class);

    PlainBuilder() {
        // Warns once for each builder instance.
        log.warn("don't use PlainBuilder in production");
    }

    @Override
    /**
     * This method does nothing on Plain JWT.
     */
    public JWTBuilder setKeyId(String keyId) {
        // The key id is dropped, because PlainHeaderImpl always reports no kid.
        log.info("setKeyId no-op on Plain JWT");
        return this;
    }

    @Override
    public JWT build() {
        // No signature, so AbstractVerifier.verify returns false for the result.
        PlainJWT plainJWT = new PlainJWT(getClaimsSet());
        log.warn("returning an unsigned, PlainJWT");
        return new JWTPlainImpl(plainJWT);
    }
}
