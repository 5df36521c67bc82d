package com.oracle.pic.identity.authentication.key;

import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.util.Optional;

import javax.annotation.Nonnull;

import lombok.NonNull;
import lombok.Value;

/**
 * A certificate of a chain and, for the leaf, its private key; as a key supplier it signs with that key.
 */
@Value
public class X509CertificateAndRsaPrivateKey implements KeySupplier<RSAPrivateKey> {

    @NonNull
    X509Certificate x509Certificate;

    @NonNull
    Optional<RSAPrivateKey> rsaPrivateKey;

    public X509CertificateAndRsaPrivateKey(@NonNull X509Certificate x509Certificate,
            @NonNull Optional<RSAPrivateKey> rsaPrivateKey) {
        this.x509Certificate = x509Certificate;
        this.rsaPrivateKey = rsaPrivateKey;
    }

    public X509CertificateAndRsaPrivateKey(@NonNull X509Certificate x509Certificate, RSAPrivateKey rsaPrivateKey) {
        this(x509Certificate, Optional.ofNullable(rsaPrivateKey));
    }

    @Nonnull
    @Override
    public Optional<RSAPrivateKey> getKey(@Nonnull String keyId) {
        return rsaPrivateKey;
    }
}
