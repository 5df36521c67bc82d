/*
 * Read access to the two header fields this code uses.
 */
package com.oracle.pic.commons.jwt;

import java.util.Optional;

/**
 * The JOSE header of a token: signing algorithm ("none" for unsigned tokens) and key id.
 */
public interface Header {

    String getAlgorithm();

    Optional<String> getKeyId();
}
