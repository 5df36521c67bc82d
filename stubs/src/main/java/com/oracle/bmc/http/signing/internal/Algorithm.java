// Stand-in for the cloud SDK 1.x com.oracle.bmc.http.signing.internal.Algorithm: the signature algorithm (JVM name and HTTP-signature name).
package com.oracle.bmc.http.signing.internal;

public enum Algorithm {
    RSAPSS256("SHA256withRSA", "rsa-sha256");

    private final String jvmName;
    private final String specName;

    Algorithm(String jvmName, String specName) {
        this.jvmName = jvmName;
        this.specName = specName;
    }

    public String getJvmName() { return jvmName; }

    public String getSpecName() { return specName; }
}
