/*
 * Fluent builder: every setter returns the builder, so calls chain and end with build, which
 * yields the JWT.
 */
package com.oracle.pic.commons.jwt;

import java.util.Date;

/**
 * Builds (and, for signed tokens, signs) a token.
 */
public interface JWTBuilder {

    JWTBuilder setKeyId(String keyId);

    JWTBuilder setIssuer(String iss);

    JWTBuilder setSubject(String sub);

    JWTBuilder setAudience(String aud);

    JWTBuilder setIssueAt(Date iat);

    JWTBuilder setExpiration(Date exp);

    JWTBuilder setTokenId(String jti);

    JWTBuilder setNotBefore(Date nbf);

    JWTBuilder setClaim(String name, Object value);

    JWT build();
}
