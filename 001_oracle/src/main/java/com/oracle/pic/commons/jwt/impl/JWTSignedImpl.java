package com.oracle.pic.commons.jwt.impl;

import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jwt.SignedJWT;
import com.oracle.pic.commons.jwt.Header;

import static com.oracle.pic.commons.jwt.impl.Utils.checkNotNull;

/**
 * Contains the logic to construct a signed JWT.
 * @see com.nimbusds.jwt.SignedJWT is an internal structure of nimbus-jose-jwt library.
 */
class JWTSignedImpl extends AbstractJWTImpl {
    private final JWSHeader header;

    JWTSignedImpl(SignedJWT signedJWT) {
        super(checkNotNull(signedJWT));
        // Cached at construction, and getHeader wraps it in a new SignedHeaderImpl on each call.
        this.header = signedJWT.getHeader();
    }

    @Override
    public Header getHeader() {
        return new SignedHeaderImpl(header);
    }

}
