package com.oracle.pic.commons.ssl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.Security;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import org.bouncycastle.jcajce.provider.BouncyCastleFipsProvider;
import org.junit.Test;

/**
 * SSL contexts built from PEM files (leaf certificate and key for a server, a CA bundle for a
 * client) complete a TLS handshake; a client without that CA is refused.
 */
public class DynamicSslContextProviderTest {

    private static String resource(String name) throws Exception {
        return new File(DynamicSslContextProviderTest.class.getResource("/tls/" + name).toURI()).getPath();
    }

    @Test
    public void serverAndClientContextsFromPemFilesHandshake() throws Exception {
        // the contexts draw their randomness from the FIPS provider; added last, it changes no defaults
        if (Security.getProvider("BCFIPS") == null) {
            Security.addProvider(new BouncyCastleFipsProvider());
        }
        DynamicSslContextProvider serverSide = new DynamicSslContextProvider();
        serverSide.initialize(new DynamicSslContextProviderConfig(resource("leaf.pem"), resource("leaf.key"), null,
                resource("ca.pem")));
        DynamicSslContextProvider clientSide = new DynamicSslContextProvider();
        clientSide.initialize(new DynamicSslContextProviderConfig(null, null, null, resource("ca.pem")));

        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverSide.getSslContext()));
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            URL url = new URL("https://localhost:" + server.getAddress().getPort() + "/health");
            HttpsURLConnection trusted = (HttpsURLConnection) url.openConnection();
            trusted.setSSLSocketFactory(clientSide.getSslContext().getSocketFactory());
            assertEquals(200, trusted.getResponseCode());

            HttpsURLConnection untrusting = (HttpsURLConnection) url.openConnection();
            try {
                untrusting.getResponseCode();
                fail("a client that does not trust the test CA must not connect");
            } catch (SSLException expected) {
                // the JDK's default trust store does not hold the test CA
            }
        } finally {
            server.stop(0);
            serverSide.shutdownNow();
            clientSide.shutdownNow();
        }
    }
}
