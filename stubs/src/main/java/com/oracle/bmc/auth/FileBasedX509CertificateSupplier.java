// Stand-in for the cloud SDK 1.x com.oracle.bmc.auth.FileBasedX509CertificateSupplier: reads a PEM certificate (and optional PEM key) from files.
package com.oracle.bmc.auth;

import com.oracle.bmc.http.signing.internal.PEMFileRSAPrivateKeySupplier;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;

public class FileBasedX509CertificateSupplier implements X509CertificateSupplier {
    private volatile CertificateAndPrivateKeyPair pair;

    public FileBasedX509CertificateSupplier(File certificateFile, File privateKeyFile, char[] passphrase) {
        this.pair = read(certificateFile, privateKeyFile, passphrase);
    }

    /** Reads the files again and replaces the pair. */
    public void refresh(File certificateFile, File privateKeyFile, char[] passphrase) {
        this.pair = read(certificateFile, privateKeyFile, passphrase);
    }

    @Override public X509Certificate getCertificate() { return pair.getCertificate(); }

    @Override public RSAPrivateKey getPrivateKey() { return pair.getPrivateKey(); }

    @Override public CertificateAndPrivateKeyPair getCertificateAndKeyPair() { return pair; }

    private static CertificateAndPrivateKeyPair read(File certificateFile, File privateKeyFile, char[] passphrase) {
        try (InputStream in = new FileInputStream(certificateFile)) {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
            RSAPrivateKey key = null;
            if (privateKeyFile != null) {
                key = new PEMFileRSAPrivateKeySupplier(new FileInputStream(privateKeyFile), passphrase).getKey().get();
            }
            return new CertificateAndPrivateKeyPair(cert, key);
        } catch (IOException | CertificateException e) {
            throw new IllegalArgumentException("Could not read certificate " + certificateFile, e);
        }
    }
}
