// Stand-in for the cloud SDK 1.x com.oracle.bmc.auth.tls.TlsConfigurator: sets the client's trust store (CA bundle) and, with a
// client certificate and key, its key store.
package com.oracle.bmc.auth.tls;

import com.oracle.bmc.http.ClientConfigurator;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Base64;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;

public class TlsConfigurator implements ClientConfigurator {
    private final TlsConfig tlsConfig;

    public TlsConfigurator(TlsConfig tlsConfig) {
        this.tlsConfig = tlsConfig;
    }

    @Override
    public void customizeBuilder(ClientBuilder builder) {
        KeystoreGenerator generator = new KeystoreGenerator();
        try {
            builder.trustStore(generator.createTrustStoreWithServerCa(tlsConfig.getCaBundle()));
            if (tlsConfig.getClientCertificatePath() != null && tlsConfig.getPrivateKeyPath() != null) {
                byte[] bytes = new byte[20];
                new SecureRandom().nextBytes(bytes);
                String password = Base64.getEncoder().encodeToString(bytes);
                KeyStore keyStore = generator.createKeyStoreWithClientCertChainAndPrivateKey(
                        tlsConfig.getClientCertificateInputStream(), tlsConfig.getClientIntermediateCertificateInputStream(),
                        tlsConfig.getPrivateKeyInputStream(), tlsConfig.getPrivateKeyPassphrase(), password);
                builder.keyStore(keyStore, password);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Could not configure client for either mTLS or TLS using config", e);
        }
    }

    @Override
    public void customizeClient(Client client) {
    }
}
