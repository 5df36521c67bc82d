/*
 * Collects standard and custom claims into one claims-set builder through chained setters, each
 * returning this builder. Subclasses supply setKeyId and build(), and build() calls getClaimsSet()
 * to turn the claims collected so far into the token it creates.
 */
package com.oracle.pic.commons.jwt.impl;

import com.nimbusds.jwt.JWTClaimsSet;
import com.oracle.pic.commons.jwt.JWT;
import com.oracle.pic.commons.jwt.JWTBuilder;

import java.util.Date;

import static com.oracle.pic.commons.jwt.impl.Utils.checkArgument;
import static com.oracle.pic.commons.jwt.impl.Utils.stringIsNullOrEmpty;

//Contains logic common for all builders.
abstract class AbstractBuilder implements JWTBuilder {
    /**
     * Every setter writes to this builder. The builder is not synchronized, so one instance should
     * not be filled from several threads at once.
     */
    private final JWTClaimsSet.Builder claimsSetBuilder = new JWTClaimsSet.Builder();

    /**
     * Each call builds a claims set from all the claims set so far. Subclasses call it from
     * build().
     */
    public JWTClaimsSet getClaimsSet() {
        return claimsSetBuilder.build();
    }

    @Override
    public abstract JWTBuilder setKeyId(String keyId);

    @Override
    public JWTBuilder setIssuer(String iss) {
        claimsSetBuilder.issuer(iss);
        return this;
    }

    @Override
    public JWTBuilder setSubject(String sub) {
        claimsSetBuilder.subject(sub);
        return this;
    }

    @Override
    public JWTBuilder setAudience(String aud) {
        claimsSetBuilder.audience(aud);
        return this;
    }

    @Override
    public JWTBuilder setIssueAt(Date iat) {
        claimsSetBuilder.issueTime(iat);
        return this;
    }

    @Override
    public JWTBuilder setExpiration(Date exp) {
        claimsSetBuilder.expirationTime(exp);
        return this;
    }

    @Override
    public JWTBuilder setTokenId(String jti) {
        claimsSetBuilder.jwtID(jti);
        return this;
    }

    @Override
    public JWTBuilder setNotBefore(Date nbf) {
        claimsSetBuilder.notBeforeTime(nbf);
        return this;
    }

    @Override
    public JWTBuilder setClaim(String name, Object value) {
        // A null or empty name throws IllegalArgumentException before anything is stored. A null
        // value is passed on to the claims builder as it is.
        checkArgument(!stringIsNullOrEmpty(name));
        claimsSetBuilder.claim(name, value);
        return this;
    }

    @Override
    //We are using nimbus-jose-jwt implementation to build and sign JWTs.
    public abstract JWT build();
}
