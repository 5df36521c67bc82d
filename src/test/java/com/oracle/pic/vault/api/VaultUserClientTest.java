package com.oracle.pic.vault.api;

import static org.junit.Assert.assertEquals;

import com.oracle.pic.vault.model.GetSecretResponse;
import com.oracle.pic.vault.model.ListSecretsResponse;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * Reads and lists secrets through the vault user client against a stand-in vault endpoint on
 * localhost that answers only callers presenting the expected token.
 */
public class VaultUserClientTest {
    @Test
    public void getAndListSecrets() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v1/secret/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String path = exchange.getRequestURI().getPath();
            String body;
            int status = 200;
            if (!"token-1".equals(exchange.getRequestHeaders().getFirst("X-Vault-Token"))) {
                status = 403;
                body = "{\"errors\":[\"permission denied\"]}";
            } else if ("list=true".equals(query) && path.equals("/v1/secret/app")) {
                body = "{\"request_id\":\"r2\",\"data\":{\"keys\":[\"db\",\"queue\"]}}";
            } else if (path.equals("/v1/secret/app/db")) {
                body = "{\"request_id\":\"r1\",\"lease_duration\":60,\"renewable\":false,"
                        + "\"data\":{\"password\":\"s3cret\"}}";
            } else {
                status = 404;
                body = "{\"errors\":[]}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        try {
            VaultUserClient client = new VaultUserClient("http://localhost:" + server.getAddress().getPort() + "/v1");

            GetSecretResponse secret = client.getSecret("token-1", "secret/app/db");
            ListSecretsResponse list = client.listSecrets("token-1", "secret/app", true);

            assertEquals(Collections.singletonMap("password", "s3cret"), secret.getData());
            assertEquals(Integer.valueOf(60), secret.getLeaseDuration());
            assertEquals(Arrays.asList("db", "queue"), list.getData().get("keys"));
        } finally {
            server.stop(0);
        }
    }
}
