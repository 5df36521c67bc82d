/*
 * Holds the certificate sources and reload settings for a dynamically reloaded SSL context: either
 * a PKI certificate provider plus a root path, or file paths for the leaf cert, leaf key, optional
 * intermediate and root. Lombok generates the accessors, equals, hashCode and toString. The
 * constructors validate path combinations and the polling interval, and the File getters turn
 * blank paths into null so callers can test for presence directly.
 */
package com.oracle.pic.commons.ssl;

import com.google.common.base.Preconditions;
import com.oracle.pic.commons.pki.PkiCertificateProvider;

import java.io.File;
import java.time.Duration;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

@Data
public class DynamicSslContextProviderConfig {

    /**
     * No setter is generated, so the provider can only be supplied through the two-argument
     * constructor.
     */
    @Setter(AccessLevel.NONE)
    private PkiCertificateProvider pkiCertificateProvider;
    private String leafCertPath;
    private String leafCertKeyPath;
    /**
     * Excluded from the generated toString so that logging the config does not print the
     * passphrase.
     */
    @ToString.Exclude
    private String leafCertKeyPassphrase;
    private String intermediateCertPath;
    private String rootCertPath;
    /**
     * The polling interval defaults to 60 seconds unless an interval-taking constructor is used;
     * the generated setter does not repeat the positivity check.
     */
    private Duration duration = Duration.ofSeconds(60);
    private String sslAlgorithm = "TLS";


    /**
     * True when the provider yields a certificate that has a leaf, or when a non-blank leaf path
     * is set; a provider without a leaf still falls back to the path.
     */
    public boolean hasLeafCert() {
        return (pkiCertificateProvider != null && pkiCertificateProvider.getPkiCertificate() != null &&
                pkiCertificateProvider.getPkiCertificate().getLeafCertificate() != null) ||
                StringUtils.isNotBlank(leafCertPath);
    }

    public DynamicSslContextProviderConfig() {
    }

    public DynamicSslContextProviderConfig(
            @Nonnull PkiCertificateProvider pkiCertificateProvider, @Nonnull String rootCertPath) {
        this.pkiCertificateProvider = pkiCertificateProvider;
        this.rootCertPath = rootCertPath;
    }

    public DynamicSslContextProviderConfig(
            @Nullable String leafCertPath,
            @Nullable String leafCertKeyPath,
            @Nullable String intermediateCertPath,
            @Nonnull String rootCertPath) {
        // Accepts either both leaf paths non-blank, or leaf, key and intermediate all blank; for
        // example leaf "a.pem" with a blank key, or only an intermediate path, throws
        // IllegalArgumentException.
        Preconditions.checkArgument(
                StringUtils.isNoneBlank(leafCertPath, leafCertKeyPath) ||
                        (StringUtils.isBlank(leafCertPath) && StringUtils.isBlank(leafCertKeyPath) && StringUtils.isBlank(intermediateCertPath)),
                "Either leafCertPath and leafCertKeyPath must be present or no leaf/intermediate paths should be included");
        this.leafCertPath = leafCertPath;
        this.leafCertKeyPath = leafCertKeyPath;
        this.intermediateCertPath = intermediateCertPath;
        this.rootCertPath = rootCertPath;
    }

    public DynamicSslContextProviderConfig(
            @Nullable String leafCertPath,
            @Nullable String leafCertKeyPath,
            @Nullable String intermediateCertPath,
            @Nonnull String rootCertPath,
            @Nonnull Duration pollingInterval,
            @Nonnull String sslAlgorithm) {
        // Delegating here means the path and interval checks of the five-argument constructor also
        // apply.
        this(leafCertPath, leafCertKeyPath, intermediateCertPath, rootCertPath, pollingInterval);
        this.sslAlgorithm = sslAlgorithm;
    }

    public DynamicSslContextProviderConfig(
            @Nonnull String leafCertPath,
            @Nonnull String leafCertKeyPath,
            @Nullable String intermediateCertPath,
            @Nonnull String rootCertPath,
            @Nonnull Duration pollingInterval) {
        this(leafCertPath, leafCertKeyPath, intermediateCertPath, rootCertPath);
        // Zero and negative durations are rejected, and this check runs only after the path check
        // has passed.
        if (pollingInterval.isZero() || pollingInterval.isNegative()) {
            throw new IllegalArgumentException("pollingInterval has invalid value");
        }
        duration = pollingInterval;
    }

    /**
     * Blank paths, including whitespace-only ones, map to null rather than to a File.
     */
    public File getLeafCertFile() {
        if (StringUtils.isBlank(getLeafCertPath())) {
            return null;
        }
        return new File(getLeafCertPath());
    }

    public File getLeafCertKeyFile() {
        if (StringUtils.isBlank(getLeafCertKeyPath())) {
            return null;
        }
        return new File(getLeafCertKeyPath());
    }

    public File getIntermediateCertFile() {
        if (StringUtils.isBlank(getIntermediateCertPath())) {
            return null;
        }
        return new File(getIntermediateCertPath());
    }

    /**
     * There is no blank check here: with a null root path, as the no-argument constructor leaves
     * it, the File constructor throws NullPointerException.
     */
    public File getRootCertFile() {
        return new File(getRootCertPath());
    }

    /**
     * Only a null or empty passphrase gives null; a whitespace-only passphrase is still converted.
     */
    public char[] getLeafCertKeyPassphraseAsCharArray() {
        return StringUtils.isEmpty(getLeafCertKeyPassphrase())
                ? null
                : getLeafCertKeyPassphrase().toCharArray();
    }
}
