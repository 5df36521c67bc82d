// Stand-in for the cloud SDK 1.x com.oracle.bmc.auth.tls.KeystoreGenerator: in-memory trust store from a PEM CA bundle and key store
// from a PEM client certificate chain and key.
package com.oracle.bmc.auth.tls;

import com.oracle.bmc.http.signing.internal.PEMFileRSAPrivateKeySupplier;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;

public class KeystoreGenerator {
    public KeyStore createTrustStoreWithServerCa(String serverCaPemPath)
            throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        trustStore.load(null, null);
        try (InputStream in = new FileInputStream(serverCaPemPath)) {
            int i = 1;
            for (Certificate c : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
                trustStore.setCertificateEntry("server-ca-" + i++, c);
            }
        }
        return trustStore;
    }

    public KeyStore createKeyStoreWithClientCertChainAndPrivateKey(InputStream clientCertificate,
            InputStream intermediateCertificate, InputStream privateKey, char[] privateKeyPassphrase,
            String keyStorePassword) throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        List<Certificate> chain = new ArrayList<>();
        try (InputStream in = clientCertificate) {
            chain.addAll(cf.generateCertificates(in));
        }
        if (intermediateCertificate != null) {
            try (InputStream in = intermediateCertificate) {
                chain.addAll(cf.generateCertificates(in));
            }
        }
        PrivateKey key = PEMFileRSAPrivateKeySupplier.readPrivateKey(privateKey, privateKeyPassphrase);
        privateKey.close();
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, null);
        keyStore.setKeyEntry("client-cert-chain", key, keyStorePassword.toCharArray(), chain.toArray(new Certificate[0]));
        return keyStore;
    }
}
