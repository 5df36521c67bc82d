package com.oracle.pic.commons.jwt.impl;

import com.oracle.pic.commons.jwt.Header;

import java.util.Optional;

class PlainHeaderImpl implements Header {

    @Override
    public String getAlgorithm() {
        // Constant, independent of any parsed token header.
        return "none";
    }

    @Override
    public Optional<String> getKeyId() {
        //kid field is optional, unsigned tokens will be created with no corresponding key and algorithm.
        return Optional.empty();
    }
}
