/*
 * Loads one RSA private key at construction and hands it out for every key id. Every factory ends
 * in the private constructor, which parses the stream with readPrivateKey, casts the result to
 * RSAPrivateKey and closes the stream. readPrivateKey walks the PEM objects in order, decrypts
 * encrypted forms with the passphrase and converts the first key it meets. An encrypted key
 * without a passphrase, a decoding failure and input holding no key all end in
 * IllegalArgumentException.
 */
package com.oracle.pic.commons.crypto;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.util.Optional;

import javax.annotation.Nonnull;

import lombok.NonNull;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;

/**
 * Supplies one RSA private key read from PEM (PKCS#1 "RSA PRIVATE KEY", PKCS#8 "PRIVATE KEY", or
 * either encrypted with a passphrase), whatever key id is asked for.
 */
public class PEMFileRSAPrivateKeySupplier implements KeySupplier<RSAPrivateKey> {

    private final RSAPrivateKey key;

    private PEMFileRSAPrivateKeySupplier(@NonNull InputStream pem, String passphrase) {
        // The stream is closed here even when a caller passed it in, so the supplier owns it from
        // construction on.
        try (InputStream in = pem) {
            // A non-RSA key fails this cast with ClassCastException; a null passphrase stays null,
            // so encrypted keys are refused later.
            this.key = (RSAPrivateKey) readPrivateKey(in, passphrase == null ? null : passphrase.toCharArray());
        } catch (IOException e) {
            // Read failures, including those from readPrivateKey, leave unchecked, so the
            // factories declare no exceptions.
            throw new UncheckedIOException("Could not read private key", e);
        }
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

    private static InputStream open(String path) {
        try {
            // A missing or unreadable file surfaces as UncheckedIOException naming the path.
            return new FileInputStream(path);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not open private key file " + path, e);
        }
    }

    @Nonnull
    @Override
    public Optional<RSAPrivateKey> getKey(@Nonnull String keyId) {
        // The key id is ignored; the result is never empty.
        return Optional.of(key);
    }

    /**
     * Parses the first private key of a PEM stream.
     */
    public static PrivateKey readPrivateKey(InputStream in, char[] passphrase) throws IOException {
        // Closing the parser also closes the reader and the stream beneath it.
        try (PEMParser parser = new PEMParser(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
            Object o;
            // Objects that are not keys, such as certificates, are skipped, so a key that follows
            // them is still found.
            while ((o = parser.readObject()) != null) {
                try {
                    if (o instanceof PEMEncryptedKeyPair) {
                        return converter.getKeyPair(((PEMEncryptedKeyPair) o)
                                .decryptKeyPair(new JcePEMDecryptorProviderBuilder().build(required(passphrase))))
                                .getPrivate();
                    }
                    if (o instanceof PEMKeyPair) {
                        return converter.getKeyPair((PEMKeyPair) o).getPrivate();
                    }
                    if (o instanceof PKCS8EncryptedPrivateKeyInfo) {
                        return converter.getPrivateKey(((PKCS8EncryptedPrivateKeyInfo) o).decryptPrivateKeyInfo(
                                new JceOpenSSLPKCS8DecryptorProviderBuilder().build(required(passphrase))));
                    }
                    if (o instanceof PrivateKeyInfo) {
                        return converter.getPrivateKey((PrivateKeyInfo) o);
                    }
                } catch (IOException e) {
                    // IOExceptions pass through unchanged, so the constructor can wrap them as
                    // UncheckedIOException.
                    throw e;
                } catch (Exception e) {
                    // Everything else is rewrapped, including the IllegalArgumentException from
                    // required. A missing passphrase therefore reads "Could not decode private
                    // key: The private key is encrypted but no passphrase was given".
                    throw new IllegalArgumentException("Could not decode private key: " + e.getMessage(), e);
                }
            }
        }
        // Reached on empty input or on input without any key object.
        throw new IllegalArgumentException("No private key found in PEM input");
    }

    private static char[] required(char[] passphrase) {
        if (passphrase == null) {
            throw new IllegalArgumentException("The private key is encrypted but no passphrase was given");
        }
        return passphrase;
    }
}
