package com.oracle.pic.identity.authentication.key;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.interfaces.RSAPrivateKey;

import lombok.NonNull;

/**
 * The RSA private key of a PEM file or stream, as a {@link KeySupplier}.
 */
public class PEMFileRSAPrivateKeySupplier extends com.oracle.pic.commons.crypto.PEMFileRSAPrivateKeySupplier
        implements KeySupplier<RSAPrivateKey> {

    protected PEMFileRSAPrivateKeySupplier(@NonNull InputStream pem, String passphrase) {
        super(pem, passphrase);
    }

    public static PEMFileRSAPrivateKeySupplier newInstance(@NonNull String pemFilePath) {
        return newInstance(pemFilePath, null);
    }

    public static PEMFileRSAPrivateKeySupplier newInstance(@NonNull String pemFilePath, String passphrase) {
        return new PEMFileRSAPrivateKeySupplier(open(pemFilePath), passphrase);
    }

    public static PEMFileRSAPrivateKeySupplier newInstance(@NonNull InputStream pem, String passphrase) {
        return new PEMFileRSAPrivateKeySupplier(pem, passphrase);
    }

    public static PEMFileRSAPrivateKeySupplier newInstance(@NonNull byte[] pem) {
        return newInstance(pem, null);
    }

    public static PEMFileRSAPrivateKeySupplier newInstance(@NonNull byte[] pem, String passphrase) {
        return new PEMFileRSAPrivateKeySupplier(new ByteArrayInputStream(pem), passphrase);
    }
}
