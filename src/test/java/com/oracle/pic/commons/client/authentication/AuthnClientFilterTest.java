package com.oracle.pic.commons.client.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import com.oracle.pic.identity.authentication.signedRequest.InsecureCasperSignatureVerifier;
import com.oracle.pic.identity.authentication.signedRequest.SigningError;
import com.oracle.pic.identity.authentication.signedRequest.VerifierResult;

import java.net.InetSocketAddress;
import java.net.URI;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.time.Clock;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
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
 * A request signed on its way out (client filter) is accepted by the signed-request verifier
 * with the signer's public key, naming the key id's principal; a changed signed header is refused.
 */
public class AuthnClientFilterTest {

    @Test
    public void signedRequestVerifiesWithPublicKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();

        AtomicReference<Headers> received = new AtomicReference<>();
        AtomicReference<byte[]> receivedBody = new AtomicReference<>();
        AtomicReference<String> target = new AtomicReference<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            target.set(exchange.getRequestURI().toString());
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
        Matcher m = Pattern.compile("Signature headers=\"([^\"]+)\",keyId=\"([^\"]+)\",algorithm=\"([^\"]+)\","
                + "signature=\"([^\"]+)\",version=\"([^\"]+)\"").matcher(headers.getFirst("Authorization"));
        assertTrue(headers.getFirst("Authorization"), m.matches());
        assertEquals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(receivedBody.get())),
                headers.getFirst("x-content-sha256"));

        Map<String, String> provided = new HashMap<>();
        headers.forEach((name, values) -> provided.put(name.toLowerCase(Locale.ROOT), values.get(0)));
        URI uri = URI.create("http://" + provided.get("host") + target.get());
        InsecureCasperSignatureVerifier verifier = new InsecureCasperSignatureVerifier(
                keyId -> Optional.of((RSAPublicKey) keys.getPublic()), Clock.systemUTC());
        VerifierResult result = verifier.verify("POST", uri, provided, Optional.of(m.group(2)), Optional.of(m.group(3)),
                Optional.of(m.group(5)), Optional.of(m.group(1)), Optional.of(m.group(4)), true, true,
                Collections.singletonList("host"));
        assertTrue(result.toString(), result.isValid());
        assertEquals("tenant1", result.getPrincipal().get().getTenantId());
        assertEquals("user1", result.getPrincipal().get().getSubjectId());

        provided.put("x-content-sha256", Base64.getEncoder().encodeToString(new byte[32]));
        VerifierResult tampered = verifier.verify("POST", uri, provided, Optional.of(m.group(2)), Optional.of(m.group(3)),
                Optional.of(m.group(5)), Optional.of(m.group(1)), Optional.of(m.group(4)), true, true,
                Collections.emptyList());
        assertEquals(SigningError.SIGNATURE_MISMATCH, tampered.getError().get());
    }
}
