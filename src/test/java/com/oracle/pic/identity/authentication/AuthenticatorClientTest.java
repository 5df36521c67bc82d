package com.oracle.pic.identity.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.oracle.pic.commons.http.HttpRetryPolicy;
import com.oracle.pic.commons.ssl.DynamicSslContextProviderConfig;
import com.oracle.pic.identity.authentication.credential.AuthenticationRequest;
import com.oracle.pic.identity.authentication.credential.TokenCredentialAuthenticator;
import com.oracle.pic.identity.authentication.error.AuthClientNotAuthorizedException;
import com.oracle.pic.identity.authentication.signedRequest.RequestSignerImpl;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.interfaces.RSAPrivateKey;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/**
 * The authenticator client authenticates a signed request with the signer's public key
 * fetched (once) from a local key service; a body that does not match the signed hash and a key
 * id the key service does not know are refused. The swift-mode token authenticator returns the
 * principal of the auth service's reply, posting the user name under the key "username".
 */
public class AuthenticatorClientTest {

    private static final String KEY_ID = "ocid1.tenancy.oc1..t1/ocid1.user.oc1..u1/aa:bb";

    @Test
    public void authenticatesSignedRequestWithKeyFromKeyService() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        String pem = "-----BEGIN PUBLIC KEY-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(keys.getPublic().getEncoded())
                + "\n-----END PUBLIC KEY-----\n";
        List<String> lookups = new CopyOnWriteArrayList<>();
        HttpServer keyService = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        keyService.createContext("/v1/keys/", exchange -> {
            String keyId = exchange.getRequestURI().getPath().substring("/v1/keys/".length());
            lookups.add(keyId);
            byte[] body = KEY_ID.equals(keyId) ? pem.getBytes(StandardCharsets.US_ASCII) : null;
            exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        keyService.start();
        AuthenticatorClient authenticator = new AuthenticatorClient.Builder()
                .keyServiceUrl(URI.create("http://localhost:" + keyService.getAddress().getPort()))
                .rootCertPath(new File(getClass().getResource("/tls/ca.pem").toURI()).getPath())
                .build();
        try {
            byte[] body = "{\"name\":\"item\"}".getBytes(StandardCharsets.UTF_8);
            URI uri = URI.create("https://service.local/v1/items?limit=10");
            Map<String, List<String>> headers = signedHeaders(keys, KEY_ID, uri, body);

            SecurityContext context = authenticator.authenticate("POST", uri, headers, Optional.of(sha256(body)));
            assertTrue(context.toString(), context.isSuccess());
            assertEquals("ocid1.tenancy.oc1..t1", context.principal().get().getTenantId());
            assertEquals("ocid1.user.oc1..u1", context.principal().get().getSubjectId());
            assertEquals(1, lookups.size());

            SecurityContext changedBody = authenticator.authenticate("POST", uri, headers,
                    Optional.of(sha256("{\"name\":\"other\"}".getBytes(StandardCharsets.UTF_8))));
            assertFalse(changedBody.isSuccess());
            assertEquals(AuthenticatorError.INVALID_AUTHENTICATION_INFO, changedBody.error().get());

            try {
                authenticator.authenticate("POST", uri,
                        signedHeaders(keys, "ocid1.tenancy.oc1..t1/ocid1.user.oc1..u2/cc:dd", uri, body),
                        Optional.of(sha256(body)));
                fail("a key id unknown to the key service must be refused");
            } catch (AuthClientNotAuthorizedException expected) {
                // 404 from the key service
            }
        } finally {
            authenticator.close();
            keyService.stop(0);
        }
    }

    @Test
    public void swiftTokenAuthenticatorReturnsThePrincipalOfTheReply() throws Exception {
        List<String> requests = new CopyOnWriteArrayList<>();
        HttpServer authService = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        authService.createContext("/v1/authentication", exchange -> {
            requests.add(exchange.getRequestURI().getQuery());
            requests.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = ("{\"tenantId\":\"ocid1.tenancy.oc1..t7\",\"subjectId\":\"ocid1.user.oc1..u7\",\"type\":\"USER\","
                    + "\"claims\":[{\"key\":\"ptype\",\"value\":\"user\",\"issuer\":\"t\"}]}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        authService.start();
        try {
            TokenCredentialAuthenticator authenticator = new TokenCredentialAuthenticator(
                    "http://localhost:" + authService.getAddress().getPort(), HttpRetryPolicy.DEFAULT_RETRY_POLICY,
                    new DynamicSslContextProviderConfig(null, null, null,
                            new File(getClass().getResource("/tls/ca.pem").toURI()).getPath()), null);
            SecurityContext context = authenticator.authenticate(
                    () -> AuthenticationRequest.builder().userName("Alice").password("token").tenantName("Acme").build());
            assertTrue(context.toString(), context.isSuccess());
            assertEquals("ocid1.tenancy.oc1..t7", context.principal().get().getTenantId());
            assertEquals("ocid1.user.oc1..u7", context.principal().get().getSubjectId());
            assertEquals("mode=swift", requests.get(0));
            // the body carries the key the auth service (and the class's own creator) reads
            assertEquals("alice", Constants.OBJECT_MAPPER.readTree(requests.get(1)).get("username").asText());
            assertEquals("alice", Constants.OBJECT_MAPPER.readValue(requests.get(1), AuthenticationRequest.class).getUserName());
            assertEquals(2, requests.size());
        } finally {
            authService.stop(0);
        }
    }

    private static Map<String, List<String>> signedHeaders(KeyPair keys, String keyId, URI uri, byte[] body) {
        Map<String, List<String>> headers = new HashMap<>();
        headers.put("content-type", List.of("application/json"));
        Map<String, String> signed = new RequestSignerImpl(id -> Optional.of((RSAPrivateKey) keys.getPrivate()))
                .signRequest(keyId, uri, "POST", headers, body);
        signed.forEach((name, value) -> headers.put(name, List.of(value)));
        return headers;
    }

    private static String sha256(byte[] bytes) throws Exception {
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(bytes));
    }
}
