package com.oracle.pic.commons.client.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Response;

import org.junit.Test;

/**
 * L11: a request signed on its way out carries an HTTP signature that verifies with the public key
 * over the headers it names, and stops verifying when a signed header changes.
 */
public class AuthnClientFilterTest {

    @Test
    public void signedRequestVerifiesWithPublicKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();

        AtomicReference<Headers> received = new AtomicReference<>();
        AtomicReference<byte[]> receivedBody = new AtomicReference<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            received.set(exchange.getRequestHeaders());
            receivedBody.set(exchange.getRequestBody().readAllBytes());
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        Client client = ClientBuilder.newClient();
        try {
            client.register(new AuthnClientFilter("tenant1/user1/aa:bb",
                    keyId -> Optional.of((RSAPrivateKey) keys.getPrivate())));
            int port = server.getAddress().getPort();
            Response response = client.target("http://localhost:" + port).path("/v1/items").queryParam("q", "a b")
                    .request().post(Entity.json("{\"name\":\"x\"}"));
            assertEquals(204, response.getStatus());
        } finally {
            client.close();
            server.stop(0);
        }

        Headers headers = received.get();
        Matcher m = Pattern.compile("Signature headers=\"([^\"]+)\",keyId=\"([^\"]+)\",algorithm=\"rsa-sha256\","
                + "signature=\"([^\"]+)\",version=\"1\"").matcher(headers.getFirst("Authorization"));
        assertTrue(headers.getFirst("Authorization"), m.matches());
        assertEquals("tenant1/user1/aa:bb", m.group(2));
        assertEquals("date (request-target) host content-length content-type x-content-sha256", m.group(1));
        assertEquals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(receivedBody.get())),
                headers.getFirst("x-content-sha256"));

        List<String> lines = new ArrayList<>();
        for (String name : m.group(1).split(" ")) {
            lines.add(name + ": " + (name.equals("(request-target)") ? "post /v1/items?q=a+b" : headers.getFirst(name)));
        }
        byte[] signature = Base64.getDecoder().decode(m.group(3));
        assertTrue(verify(keys.getPublic(), String.join("\n", lines), signature));
        lines.set(0, "date: " + "Thu, 01 Jan 2026 00:00:00 GMT");
        assertFalse(verify(keys.getPublic(), String.join("\n", lines), signature));
    }

    private static boolean verify(PublicKey key, String signingString, byte[] signature) throws Exception {
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(key);
        verifier.update(signingString.getBytes(StandardCharsets.UTF_8));
        return verifier.verify(signature);
    }
}
