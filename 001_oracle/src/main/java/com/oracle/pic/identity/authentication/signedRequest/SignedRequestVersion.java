package com.oracle.pic.identity.authentication.signedRequest;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Optional;
import java.util.Set;

/**
 * The versions of the request-signing scheme ("version" in the authorization header).
 */
public enum SignedRequestVersion implements Version {
    V1("1", EnumSet.allOf(KeyIdType.class), EnumSet.of(Algorithm.RSA256));

    private final String versionName;
    private final Set<KeyIdType> supportedKeyIdTypes;
    private final Set<Algorithm> supportedAlgorithms;

    SignedRequestVersion(String versionName, Set<KeyIdType> keyIdTypes, Set<Algorithm> algorithms) {
        this.versionName = versionName;
        this.supportedKeyIdTypes = Collections.unmodifiableSet(keyIdTypes);
        this.supportedAlgorithms = Collections.unmodifiableSet(algorithms);
    }

    public String getVersionName() {
        return versionName;
    }

    public static SignedRequestVersion getLatestVersion() {
        return V1;
    }

    public static Optional<SignedRequestVersion> getVersion(String versionName) {
        return Arrays.stream(values()).filter(v -> v.versionName.equals(versionName)).findFirst();
    }

    @Override
    public Set<KeyIdType> getSupportedKeyIdTypes() {
        return supportedKeyIdTypes;
    }

    @Override
    public Optional<Error> validateAlgorithm(Algorithm algorithm) {
        return supportedAlgorithms.contains(algorithm) ? Optional.empty() : Optional.of(Error.UNSUPPORTED_ALGORITHM);
    }
}
