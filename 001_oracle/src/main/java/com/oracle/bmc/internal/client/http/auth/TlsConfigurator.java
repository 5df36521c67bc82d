/*
 * Prepares a JAX-RS ClientBuilder for TLS or mutual TLS from a TlsConfig. customizeBuilder first
 * installs a trust store built from the CA bundle path. Only when a client certificate and a
 * private key are both supplied, each as a path or a stream, does it also build a client key store
 * under a fresh random password and hand it to the builder. Any failure surfaces as an
 * IllegalArgumentException, and customizeClient does nothing.
 */
package com.oracle.bmc.internal.client.http.auth;

import com.oracle.bmc.auth.tls.KeystoreGenerator;
import com.oracle.bmc.auth.tls.TlsConfig;
import com.oracle.bmc.http.ClientConfigurator;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.xml.bind.DatatypeConverter;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class TlsConfigurator implements ClientConfigurator {

    /**
     * Static, so one generator serves every configurator instance.
     */
    private static final KeystoreGenerator keystoreGenerator = new KeystoreGenerator();

    private final TlsConfig tlsConfig;
    private final SecureRandom RANDOM = new SecureRandom();


    @Override
    public void customizeBuilder(ClientBuilder builder) {
        try {
            configureClientTrustStore(builder, tlsConfig.getCaBundle());
            // set client certificate keystore
            if ((tlsConfig.getClientCertificatePath() != null || tlsConfig.getClientCertificateInputStream() != null) &&
                    (tlsConfig.getPrivateKeyPath() != null || tlsConfig.getPrivateKeyInputStream() != null)) {
                // The password only has to match between creating the key store and
                // builder.keyStore below, so it is generated per call and never kept.
                String keystorePassword = generateSecureRandomKeystorePassword();
                KeyStore keyStore = keystoreGenerator
                        .createKeyStoreWithClientCertChainAndPrivateKey(
                                tlsConfig.getClientCertificateInputStream(),
                                tlsConfig.getClientIntermediateCertificateInputStream(),
                                tlsConfig.getPrivateKeyInputStream(),
                                tlsConfig.getPrivateKeyPassphrase(),
                                keystorePassword
                        );
                builder.keyStore(keyStore, keystorePassword);
            }
        } catch (Exception e){
            // Checked key-store and certificate exceptions and runtime ones alike are wrapped
            // here, with the cause kept.
            throw new IllegalArgumentException(
                    "Could not configure client for either mTLS or TLS using config", e
            );
        }
    }

    @Override
    public void customizeClient(Client client) {
    }

    private String generateSecureRandomKeystorePassword() {
        // 20 random bytes give a 28-character Base64 string: six full 3-byte groups make 24
        // characters, and the last 2 bytes make one padded 4-character group.
        byte[] bytes = new byte[20];
        RANDOM.nextBytes(bytes);
        return DatatypeConverter.printBase64Binary(bytes);
    }


    private void configureClientTrustStore(ClientBuilder clientBuilder, String tlsCaPemPath)
            throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException {
        KeyStore trustStore = keystoreGenerator.createTrustStoreWithServerCa(tlsCaPemPath);
        clientBuilder.trustStore(trustStore);
    }
}
