// Stand-in for the cloud SDK 1.x com.oracle.bmc.auth.tls.TlsConfig: CA bundle and optional client certificate/key (paths) for (m)TLS;
// from the environment: TLS_CA_PEM_PATH.
package com.oracle.bmc.auth.tls;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UncheckedIOException;

public class TlsConfig {
    public static final String ENV_VAR_CA_KEY = "TLS_CA_PEM_PATH";

    private final String caBundle;
    private final String clientCertificatePath;
    private final String clientIntermediateCertificatePath;
    private final String privateKeyPath;
    private final char[] privateKeyPassphrase;

    TlsConfig(Builder b) {
        this.caBundle = b.caBundle;
        this.clientCertificatePath = b.clientCertificatePath;
        this.clientIntermediateCertificatePath = b.clientIntermediateCertificatePath;
        this.privateKeyPath = b.privateKeyPath;
        this.privateKeyPassphrase = b.privateKeyPassphrase;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static TlsConfig fromEnvironmentVariables() {
        return builder().caBundle(System.getenv(ENV_VAR_CA_KEY)).build();
    }

    public static boolean isTlsTrustConfiguredThroughEnvVars() {
        return System.getenv(ENV_VAR_CA_KEY) != null;
    }

    public String getCaBundle() { return caBundle; }

    public String getClientCertificatePath() { return clientCertificatePath; }

    public String getClientIntermediateCertificatePath() { return clientIntermediateCertificatePath; }

    public String getPrivateKeyPath() { return privateKeyPath; }

    public char[] getPrivateKeyPassphrase() { return privateKeyPassphrase; }

    public InputStream getClientCertificateInputStream() { return open(clientCertificatePath); }

    public InputStream getClientIntermediateCertificateInputStream() { return open(clientIntermediateCertificatePath); }

    public InputStream getPrivateKeyInputStream() { return open(privateKeyPath); }

    private static InputStream open(String path) {
        if (path == null) {
            return null;
        }
        try {
            return new FileInputStream(path);
        } catch (FileNotFoundException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static class Builder {
        private String caBundle;
        private String clientCertificatePath;
        private String clientIntermediateCertificatePath;
        private String privateKeyPath;
        private char[] privateKeyPassphrase;

        public Builder caBundle(String v) { this.caBundle = v; return this; }

        public Builder clientCertificatePath(String v) { this.clientCertificatePath = v; return this; }

        public Builder clientIntermediateCertificatePath(String v) { this.clientIntermediateCertificatePath = v; return this; }

        public Builder privateKeyPath(String v) { this.privateKeyPath = v; return this; }

        public Builder privateKeyPassphrase(char[] v) { this.privateKeyPassphrase = v; return this; }

        public TlsConfig build() {
            if (caBundle == null) {
                throw new NullPointerException("caBundle is marked non-null but is null");
            }
            return new TlsConfig(this);
        }
    }
}
