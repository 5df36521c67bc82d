/*
 * Wraps an unsigned token. It reports the fixed "none" header with no key id and an empty
 * signature, and logs a warning when built and on each signature request.
 */
package com.oracle.pic.commons.jwt.impl;

import com.nimbusds.jwt.PlainJWT;
import com.oracle.pic.commons.jwt.Header;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.oracle.pic.commons.jwt.impl.Utils.checkNotNull;

class JWTPlainImpl extends AbstractJWTImpl {
    private final static Logger log = LoggerFactory.getLogger(JWTPlainImpl.class);

    JWTPlainImpl(PlainJWT plainJWT) {
        super(checkNotNull(plainJWT));
        log.warn("constructed from a PlainJWT");
    }

    @Override
    public Header getHeader() {
        return new PlainHeaderImpl();
    }

    @Override
    public String getBase64EncodedSignature() {
        log.warn("requested Base64EncodedSignature on a plain JWT");
        return new String();
    }
}
