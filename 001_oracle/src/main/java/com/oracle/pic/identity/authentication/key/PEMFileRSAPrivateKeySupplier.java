package com.oracle.pic.identity.authentication.key;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.interfaces.RSAPrivateKey;
import java.util.Optional;

import javax.annotation.Nonnull;

import lombok.NonNull;

/**
 * The RSA private key of a PEM file or stream (PKCS#1, PKCS#8, optionally encrypted), whatever key
 * id is asked for.
 */
public class PEMFileRSAPrivateKeySupplier implements KeySupplier<RSAPrivateKey> {

    private final com.oracle.pic.commons.crypto.PEMFileRSAPrivateKeySupplier pem;

    private PEMFileRSAPrivateKeySupplier(com.oracle.pic.commons.crypto.PEMFileRSAPrivateKeySupplier pem) {
        this.pem = pem;
    }

    public static PEMFileRSAPrivateKeySupplier newInstance(@NonNull String pemFilePath) {
        return newInstance(pemFilePath, null);
    }

    public static PEMFileRSAPrivateKeySupplier newInstance(@NonNull String pemFilePath, String passphrase) {
        return new PEMFileRSAPrivateKeySupplier(
                com.oracle.pic.commons.crypto.PEMFileRSAPrivateKeySupplier.newInstance(pemFilePath, passphrase));
    }

    public static PEMFileRSAPrivateKeySupplier newInstance(@NonNull InputStream pem, String passphrase) {
        return new PEMFileRSAPrivateKeySupplier(
                com.oracle.pic.commons.crypto.PEMFileRSAPrivateKeySupplier.newInstance(pem, passphrase));
    }

    public static PEMFileRSAPrivateKeySupplier newInstance(@NonNull byte[] pem) {
        return newInstance(pem, null);
    }

    public static PEMFileRSAPrivateKeySupplier newInstance(@NonNull byte[] pem, String passphrase) {
        return newInstance(new ByteArrayInputStream(pem), passphrase);
    }

    @Nonnull
    @Override
    public Optional<RSAPrivateKey> getKey(@Nonnull String keyId) {
        return pem.getKey(keyId);
    }
}
