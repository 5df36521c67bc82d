package com.oracle.pic.commons.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.oracle.pic.commons.client.exceptions.RestClientException;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.retry.RetryConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.ws.rs.core.MediaType;

import org.junit.Test;

/**
 * L10: a REST call through the client framework (default config: signed requests, request ids)
 * to a local endpoint, retried after a 503; an error answer becomes a RestClientException.
 */
public class RestClientTest {

    public static class Item {
        public String name;
    }

    @Test
    public void getIsRetriedAfterServerErrorAndErrorsCarryTheServiceCode() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        List<String> authorizations = new CopyOnWriteArrayList<>();
        List<String> requestIds = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/items/1", exchange -> {
            authorizations.add(exchange.getRequestHeaders().getFirst("Authorization"));
            requestIds.add(exchange.getRequestHeaders().getFirst("opc-request-id"));
            if (calls.incrementAndGet() == 1) {
                send(exchange, 503, "{\"code\":\"ServiceUnavailable\",\"message\":\"busy\"}");
            } else {
                send(exchange, 200, "{\"name\":\"first\"}");
            }
        });
        server.createContext("/items/2", exchange ->
                send(exchange, 404, "{\"code\":\"NotAuthorizedOrNotFound\",\"message\":\"no item 2\"}"));
        server.start();
        String endpoint = "http://localhost:" + server.getAddress().getPort();
        OracleHttpClientConfig config = OracleHttpClientConfig.defaultConfig(endpoint).toBuilder()
                .retryConfig(RetryConfig.builder().maxRetries(2).minRetryDelayInMs(10).maxRetryDelayInMs(50).build())
                .build();
        try (RestClient client = new RestClient(config)) {
            Item item = client.get(client.baseTarget.path("items").path("1").request(MediaType.APPLICATION_JSON),
                    Item.class);
            assertEquals("first", item.name);
            assertEquals(2, calls.get());
            assertTrue(authorizations.get(1), authorizations.get(1).startsWith("Signature headers=\"date (request-target) host\""));
            assertNotNull(requestIds.get(1));

            try {
                client.get(client.baseTarget.path("items").path("2").request(MediaType.APPLICATION_JSON), Item.class);
                fail("404 must fail");
            } catch (RestClientException e) {
                assertEquals(404, e.getHttpCode());
                assertEquals("NotAuthorizedOrNotFound", e.getCode());
            }
        } finally {
            server.stop(0);
        }
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
