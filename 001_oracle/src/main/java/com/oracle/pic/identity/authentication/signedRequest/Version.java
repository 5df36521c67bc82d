package com.oracle.pic.identity.authentication.signedRequest;

import java.util.Optional;
import java.util.Set;

/**
 * What a version of the request-signing scheme allows.
 */
public interface Version {

    /**
     * Why a version refuses something.
     */
    enum Error {
        UNSUPPORTED_ALGORITHM
    }

    Set<KeyIdType> getSupportedKeyIdTypes();

    /**
     * Empty when the version allows the algorithm.
     */
    Optional<Error> validateAlgorithm(Algorithm algorithm);
}
