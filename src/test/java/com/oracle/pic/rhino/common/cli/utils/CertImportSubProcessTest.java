package com.oracle.pic.rhino.common.cli.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Optional;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Imports the certificate of a local TLS endpoint (self-signed, made with keytool) through the child
 * process the CLI starts.
 */
public class CertImportSubProcessTest {
    private SSLServerSocket server;
    private Path dir;

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("certimport");
        Path serverKs = dir.resolve("server.p12");
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=localhost", "-validity", "2", "-storetype", "PKCS12", "-keystore", serverKs.toString(),
                "-storepass", "secret", "-keypass", "secret").redirectErrorStream(true).start();
        assertEquals(0, p.waitFor());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(serverKs.toFile())) {
            ks.load(in, "secret".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "secret".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        server = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(0);
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try (SSLSocket s = (SSLSocket) server.accept()) {
                    s.startHandshake();
                } catch (Exception e) {
                    // the client drops the connection when it does not trust the certificate
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
        System.clearProperty(Constants.JVM_TRUST_STORE);
        System.clearProperty(Constants.JVM_TRUST_STORE_PWD);
    }

    @Test
    public void importsTheEndpointCertificateIntoTheKeyStore() throws Exception {
        Path dest = dir.resolve("trust.jks");
        Path used = CertImportSubProcess.importCertificate("https://localhost:" + server.getLocalPort(), Optional.of(dest),
                "changeit");

        assertEquals(dest, used);
        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(dest.toFile())) {
            trust.load(in, "changeit".toCharArray());
        }
        assertTrue(trust.isCertificateEntry("localhost-dts-1"));
        assertEquals(dest.toString(), System.getProperty(Constants.JVM_TRUST_STORE));
    }

    @Test
    public void aSecondEndpointKeepsTheCertificatesOfTheFirst() throws Exception {
        Path dest = dir.resolve("trust2.jks");
        CertImportSubProcess.importCertificate("localhost:" + server.getLocalPort(), Optional.of(dest), "changeit");
        CertImportSubProcess.importCertificate("127.0.0.1:" + server.getLocalPort(), Optional.of(dest), "changeit");

        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(dest.toFile())) {
            trust.load(in, "changeit".toCharArray());
        }
        assertTrue(trust.isCertificateEntry("127.0.0.1-dts-1"));
        assertTrue(trust.isCertificateEntry("localhost-dts-1"));
    }
}
