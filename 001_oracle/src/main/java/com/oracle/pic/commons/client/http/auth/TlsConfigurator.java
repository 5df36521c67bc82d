package com.oracle.pic.commons.client.http.auth;

import java.beans.ConstructorProperties;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;

import javax.ws.rs.client.ClientBuilder;
import javax.xml.bind.DatatypeConverter;

/**
 * Configures a JAX RS client for TLS or mTLS between client and server before sending a request.
 *
 * This initializes a trust store with the caBundle and a key store with the client keys and certificate.
 *
 * TLS will be the default, but mTLS will be supported as well.
 */
public class TlsConfigurator {

    private static final KeystoreGenerator keystoreGenerator = new KeystoreGenerator();

    private final TlsConfig tlsConfig;

    private final SecureRandom RANDOM = new SecureRandom();

    /**
     * Customize the builder with the desired properties.
     */
    public void customizeBuilder(ClientBuilder builder) {
        try {
            configureClientTrustStore(builder, tlsConfig.getCaBundle());
            // mTLS is set up only when both the certificate path and the key path are present. If
            // just one is set, it is ignored and only the trust store is configured. The
            // intermediate certificate is optional.
            if (tlsConfig.getClientCertificatePath() != null && tlsConfig.getPrivateKeyPath() != null) {
                // A new random password for each call. It protects only the in-memory key entry
                // and is handed straight to the builder, so nothing else needs to know it.
                String keystorePassword = generateSecureRandomKeystorePassword();
                KeyStore keyStore = keystoreGenerator.createKeyStoreWithClientCertChainAndPrivateKey(
                        tlsConfig.getClientCertificatePath(),
                        tlsConfig.getClientIntermediateCertificatePath(),
                        tlsConfig.getPrivateKeyPath(),
                        tlsConfig.getPrivateKeyPassphrase(),
                        keystorePassword);
                // This must be the same password used when the key entry was stored.
                builder.keyStore(keyStore, keystorePassword);
            }
        } catch (Exception e) {
            // Wraps every failure as IllegalArgumentException, including the unchecked one raised
            // for unreadable PEM files.
            throw new IllegalArgumentException("Could not configure client for either mTLS or TLS using config", e);
        }
    }

    private String generateSecureRandomKeystorePassword() {
        // 20 random bytes encode to 28 Base64 characters, the last being one '=' pad.
        byte[] bytes = new byte[20];
        RANDOM.nextBytes(bytes);

        return DatatypeConverter.printBase64Binary(bytes);
    }

    private void configureClientTrustStore(ClientBuilder clientBuilder, String tlsCaPemPath)
            throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException {
        KeyStore trustStore = keystoreGenerator.createTrustStoreWithServerCa(tlsCaPemPath);
        clientBuilder.trustStore(trustStore);
    }

    @ConstructorProperties("tlsConfig")
    public TlsConfigurator(TlsConfig tlsConfig) {
        this.tlsConfig = tlsConfig;
    }
}
