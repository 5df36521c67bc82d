/*
 * Configures an HTTP client builder so that its TLS connections trust only the CA certificate read
 * from a PEM file. The constructor checks that the file is readable. Each call to customizeBuilder
 * builds a fresh trust store from that file, wraps it in trust managers and installs a new SSL
 * context on the builder.
 */
package com.oracle.pic.commons.s2s.config;

import com.oracle.bmc.http.DefaultConfigurator;
import com.oracle.pic.commons.crypto.KeystoreGenerator;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.ws.rs.client.ClientBuilder;

import org.apache.commons.lang3.Validate;

public class SslTrustStoreConfigurator extends DefaultConfigurator {

    /**
     * The algorithm used for managing SSL connections.
     */
    private static final String SSL_ALGORITHM = "TLS";

    /**
     * The name of the default RNG algorithm.
     */
    private static final String RNG_ALGORITHM = "DEFAULT";

    /**
     * The Bouncy Castle FIPS provider used to get a {@link SecureRandom}.
     */
    private static final String RNG_PROVIDER = "BCFIPS";

    private final String rootCertPemPath;

    /**
     * Rejects a path that is not a readable file with IllegalArgumentException, so a bad path
     * surfaces at construction rather than at the first request.
     */
    public SslTrustStoreConfigurator(String rootCertPemPath) {
        Validate.isTrue(Files.isReadable(Paths.get(rootCertPemPath)),
                "A valid PEM CA certificate file must be provided.");
        this.rootCertPemPath = rootCertPemPath;
    }

    @Override
    public void customizeBuilder(ClientBuilder builder) {
        SSLContext context;

        try {
            // The PEM file is reread on every call, so a replaced CA file takes effect for
            // builders customized afterwards.
            KeyStore keyStore = new KeystoreGenerator().createTrustStoreWithServerCa(rootCertPemPath);

            TrustManagerFactory tmf = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);

            context = SSLContext.getInstance(SSL_ALGORITHM);
            // An empty key manager array means the client presents no certificate of its own. The
            // random source comes from the named provider, so that provider must be registered, or
            // a GeneralSecurityException is raised and rethrown unchecked.
            context.init(new KeyManager[0], tmf.getTrustManagers(),
                    SecureRandom.getInstance(RNG_ALGORITHM, RNG_PROVIDER));
        } catch (GeneralSecurityException | IOException e) {
            throw new RuntimeException("Failed to create SSLContext with CA PEM cert.", e);
        }

        builder.sslContext(context);
    }
}
