package com.oracle.pic.identity.authentication.key;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.oracle.pic.identity.authentication.AuthenticatorConfig;
import com.oracle.pic.identity.authentication.ServiceAuthenticationClient;
import com.oracle.pic.identity.authentication.error.AuthClientNotAuthorizedException;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/**
 * L15: a user's public key is fetched from a local key service (and cached); an unknown key id is
 * refused as not authorized.
 */
public class UserKeyServiceRSAPublicKeySupplierTest {

    @Test
    public void fetchesPublicKeyFromKeyService() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        String pem = "-----BEGIN PUBLIC KEY-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(keys.getPublic().getEncoded())
                + "\n-----END PUBLIC KEY-----\n";
        List<String> paths = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/v1/keys/", exchange -> {
            String path = exchange.getRequestURI().getRawPath();
            paths.add(path);
            byte[] body = path.endsWith("/tenant1%2Fuser1%2Faa:bb") || path.endsWith("/tenant1/user1/aa:bb")
                    ? pem.getBytes(StandardCharsets.US_ASCII) : null;
            exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        try {
            UserKeyServiceRSAPublicKeySupplier supplier = new UserKeyServiceRSAPublicKeySupplier(
                    config(URI.create("http://localhost:" + server.getAddress().getPort())));
            RSAPublicKey key = supplier.getKey("tenant1/user1/aa:bb").get();
            assertEquals(((RSAPublicKey) keys.getPublic()).getModulus(), key.getModulus());
            supplier.getKey("tenant1/user1/aa:bb");
            assertEquals("served from the cache the second time", 1, paths.size());
            try {
                supplier.getKey("tenant1/user2/cc:dd");
                fail("an unknown key id must be refused");
            } catch (AuthClientNotAuthorizedException expected) {
                // 404 from the key service
            }
        } finally {
            server.stop(0);
        }
    }

    private static AuthenticatorConfig config(URI keyService) throws Exception {
        String rootCert = new File(UserKeyServiceRSAPublicKeySupplierTest.class
                .getResource("/001_oracle/tls/ca.pem").toURI()).getPath();
        return new AuthenticatorConfig() {
            @Override public URI getKeyServiceUri() { return keyService; }

            @Override public Optional<KeySupplier<RSAPublicKey>> getKeySupplier() { return Optional.empty(); }

            @Override public Duration getKeyRetrievalMaxDuration() { return Duration.ofSeconds(2); }

            @Override public Duration getKeyRetrievalInitialBackOffInterval() { return Duration.ofMillis(10); }

            @Override public Duration getKeyRetrievalMaxElapsedTime() { return Duration.ofMillis(200); }

            @Override public double getMultiplier() { return 2; }

            @Override public ServiceAuthenticationClient getServiceAuthenticationClient() { return null; }

            @Override public boolean isDirectX509CertificateAuthenticationEnabled() { return false; }

            @Override public long getUserKeyCacheMaximumSize() { return 10; }

            @Override public Duration getUserKeyCacheRefresh() { return Duration.ofMinutes(5); }

            @Override public Duration getUserKeyCacheExpire() { return Duration.ofMinutes(10); }

            @Override public long getAuthServiceKeyCacheMaximumSize() { return 10; }

            @Override public Duration getAuthServiceKeyCacheRefresh() { return Duration.ofMinutes(5); }

            @Override public Duration getAuthServiceKeyCacheExpire() { return Duration.ofMinutes(10); }

            @Override public String getRootCertPath() { return rootCert; }
        };
    }
}
