// Stand-in for the cloud SDK 1.x com.oracle.bmc.http.signing.internal.PEMFileRSAPrivateKeySupplier: reads an RSA private key from PEM (PKCS#1, PKCS#8, encrypted).
package com.oracle.bmc.http.signing.internal;

import com.google.common.base.Optional;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateKey;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;

public class PEMFileRSAPrivateKeySupplier {
    private final RSAPrivateKey key;

    /** Reads the key at once and closes the stream; a wrong passphrase or no key fails here. */
    public PEMFileRSAPrivateKeySupplier(InputStream inputStream, char[] passphrase) {
        try (InputStream in = inputStream) {
            this.key = (RSAPrivateKey) readPrivateKey(in, passphrase);
        } catch (IOException e) {
            throw new IllegalArgumentException("Could not read private key", e);
        }
    }

    public Optional<RSAPrivateKey> getKey() {
        return Optional.of(key);
    }

    public Optional<RSAPrivateKey> getKey(String keyId) {
        return getKey();
    }

    /** Parses the first private key of a PEM stream. */
    public static PrivateKey readPrivateKey(InputStream in, char[] passphrase) throws IOException {
        try (PEMParser parser = new PEMParser(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
            Object o;
            while ((o = parser.readObject()) != null) {
                try {
                    if (o instanceof PEMEncryptedKeyPair) {
                        requirePassphrase(passphrase);
                        return converter.getKeyPair(((PEMEncryptedKeyPair) o)
                                .decryptKeyPair(new JcePEMDecryptorProviderBuilder().build(passphrase))).getPrivate();
                    }
                    if (o instanceof PEMKeyPair) {
                        return converter.getKeyPair((PEMKeyPair) o).getPrivate();
                    }
                    if (o instanceof PKCS8EncryptedPrivateKeyInfo) {
                        requirePassphrase(passphrase);
                        return converter.getPrivateKey(((PKCS8EncryptedPrivateKeyInfo) o)
                                .decryptPrivateKeyInfo(new JceOpenSSLPKCS8DecryptorProviderBuilder().build(passphrase)));
                    }
                    if (o instanceof PrivateKeyInfo) {
                        return converter.getPrivateKey((PrivateKeyInfo) o);
                    }
                } catch (IOException e) {
                    throw e;
                } catch (Exception e) {
                    throw new IllegalArgumentException("Could not decode private key: " + e.getMessage(), e);
                }
            }
        }
        throw new IllegalArgumentException("No private key found in PEM input");
    }

    private static void requirePassphrase(char[] passphrase) {
        if (passphrase == null) {
            throw new IllegalArgumentException("The private key is encrypted but no passphrase was given");
        }
    }
}
