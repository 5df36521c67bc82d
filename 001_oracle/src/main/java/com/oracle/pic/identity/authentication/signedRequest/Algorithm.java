package com.oracle.pic.identity.authentication.signedRequest;

import java.util.Arrays;
import java.util.Optional;

/**
 * Signature algorithms of signed requests: the name in the authorization header and the JVM name.
 */
public enum Algorithm {
    RSA256("rsa-sha256", "SHA256withRSA");

    private final String specName;
    private final String jvmName;

    Algorithm(String specName, String jvmName) {
        this.specName = specName;
        this.jvmName = jvmName;
    }

    public String getSpecName() {
        return specName;
    }

    public String getJvmName() {
        return jvmName;
    }

    /**
     * The algorithm of a header name such as "rsa-sha256" (case ignored).
     */
    public static Optional<Algorithm> getAlgorithm(String specName) {
        return Arrays.stream(values()).filter(a -> a.specName.equalsIgnoreCase(specName)).findFirst();
    }
}
