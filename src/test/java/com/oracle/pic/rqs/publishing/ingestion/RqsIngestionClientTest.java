package com.oracle.pic.rqs.publishing.ingestion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.oracle.pic.rqs.ingestion.RqsIngestionClient;
import com.oracle.pic.rqs.ingestion.model.Event;
import com.oracle.pic.rqs.ingestion.requests.PostEventRequest;
import com.oracle.pic.rqs.ingestion.responses.PostEventResponse;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

/**
 * Posts an event the way the publishing side builds its ingestion client (no-op signer, endpoint
 * set) to a stand-in ingestion endpoint on localhost.
 */
public class RqsIngestionClientTest {
    @Test
    public void postEventReachesTheIngestionEndpoint() throws Exception {
        AtomicReference<String> received = new AtomicReference<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/events", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                received.set(exchange.getRequestMethod() + " " + body.toString(StandardCharsets.UTF_8));
            }
            exchange.getResponseHeaders().add("opc-request-id", "req-1");
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            RqsIngestionClient client = new RqsIngestionClient(new NoOpAuthenticationDetailsProvider(), null, null,
                    new NoOpRequestSignerFactory());
            client.setEndpoint("http://localhost:" + server.getAddress().getPort());
            Event event = Event.builder().type("heartbeat").timestamp(new Date(0))
                    .payload(Collections.singletonMap("resourceType", "bucket")).build();

            PostEventResponse response = client.postEvent(PostEventRequest.builder().event(event).build());

            assertEquals("req-1", response.getOpcRequestId());
            assertTrue(received.get(), received.get().startsWith("POST "));
            assertTrue(received.get(), received.get().contains("\"type\":\"heartbeat\""));
            assertTrue(received.get(), received.get().contains("\"resourceType\":\"bucket\""));
        } finally {
            server.stop(0);
        }
    }
}
