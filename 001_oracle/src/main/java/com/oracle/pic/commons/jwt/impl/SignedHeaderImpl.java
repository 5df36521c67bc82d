/*
 * Exposes a signed token's header: the algorithm name, and the key id as an Optional that is empty
 * when no kid was set. A null header is rejected when the object is constructed.
 */
package com.oracle.pic.commons.jwt.impl;

import com.nimbusds.jose.JWSHeader;
import com.oracle.pic.commons.jwt.Header;

import java.util.Optional;

import static com.oracle.pic.commons.jwt.impl.Utils.checkNotNull;

class SignedHeaderImpl implements Header {

    private final JWSHeader header;

    SignedHeaderImpl(JWSHeader header) {
        checkNotNull(header);
        this.header = header;
    }

    @Override
    public String getAlgorithm() {
        return header.getAlgorithm().getName();
    }

    @Override
    public Optional<String> getKeyId() {
        return Optional.ofNullable(header.getKeyID());
    }
}
