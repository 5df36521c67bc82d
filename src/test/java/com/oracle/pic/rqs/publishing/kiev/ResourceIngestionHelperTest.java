package com.oracle.pic.rqs.publishing.kiev;

import static org.junit.Assert.assertTrue;

import com.oracle.bmc.auth.SimpleAuthenticationDetailsProvider;
import com.oracle.pic.kiev.DirectDbStoreConfig;
import com.oracle.pic.kiev.Transaction;
import com.oracle.pic.kiev.mapping.MappedDataStore;
import com.oracle.pic.rqs.publishing.ingestion.RqsIngestionClientFactory;
import com.oracle.pic.rqs.publishing.model.CreateOrUpdateResourceEvent;
import com.oracle.pic.rqs.publishing.model.DeleteResourceEvent;
import com.sun.net.httpserver.HttpServer;

import io.dropwizard.lifecycle.Managed;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;
import org.junit.Test;

/**
 * The RQS model pusher started as a Dropwizard Managed takes the events enqueued in Kiev (over
 * the database stand-in) and posts them to an ingestion endpoint on localhost.
 */
public class ResourceIngestionHelperTest {
    private static final String URL = "jdbc:oracle:thin:@//localhost:1521/RQSH3";

    @Test
    public void managedComponentPushesEnqueuedEvents() throws Exception {
        List<String> posted = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/events", exchange -> {
            posted.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.getResponseHeaders().add("opc-request-id", "req");
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try (Connection dba = DriverManager.getConnection(URL, "SYSTEM", "manager"); Statement st = dba.createStatement()) {
            st.execute("CREATE ROLE KievOwner");
        }
        DirectDbStoreConfig cfg = new DirectDbStoreConfig("h3store", "h3app", URL, "RQS", "pw");
        cfg.initialize();
        MappedDataStore mds = new MappedDataStore(cfg.connect());
        Managed pusher = null;
        try {
            ResourceIngestionHelper helper = new ResourceIngestionHelper(mds);
            TransactionalResourcePublisher publisher = helper.createPublisher();
            Transaction tx = mds.beginTransaction("publish");
            publisher.publishEvent(CreateOrUpdateResourceEvent.of("bucket", 1, 7L, Map.of("id", "b1")), tx);
            publisher.publishEvent(DeleteResourceEvent.of("bucket", 8L, (Object) Map.of("id", "b2")), tx);
            tx.commit();

            pusher = helper.createManagedComponent(RqsIngestionClientFactory.createSyncClient(
                    "http://localhost:" + server.getAddress().getPort(), auth()), Optional.empty(), Set.of("bucket"));
            pusher.start();
            String all = "";
            for (long end = System.currentTimeMillis() + 15_000; !all.contains("\"delete\"") && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
                all = String.join("\n", posted);
            }
            assertTrue(all, all.contains("\"type\":\"update\"") && all.contains("\"resourceVersion\":7"));
            assertTrue(all, all.contains("\"type\":\"delete\"") && all.contains("\"id\":\"b2\""));
        } finally {
            if (pusher != null) {
                pusher.stop();
            }
            mds.close();
            server.stop(0);
        }
    }

    @Test
    public void updateIsPostedAgainAfterRetryablePublishFailure() throws Exception {
        // The endpoint answers 503 to updates for 11 s after the first one arrives, longer than the
        // publisher's own 10 s of retries, so the consumer sees a retryable publishing failure.
        List<String> posted = new CopyOnWriteArrayList<>();
        long[] firstUpdate = {0};
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/events", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean update = body.contains("\"type\":\"update\"");
            if (update && firstUpdate[0] == 0) {
                firstUpdate[0] = System.currentTimeMillis();
            }
            exchange.getResponseHeaders().add("opc-request-id", "req");
            if (update && System.currentTimeMillis() < firstUpdate[0] + 11_000) {
                exchange.sendResponseHeaders(503, -1);
            } else {
                posted.add(body);
                exchange.sendResponseHeaders(200, -1);
            }
            exchange.close();
        });
        server.start();
        String url = "jdbc:oracle:thin:@//localhost:1521/RQSH3RETRY";
        try (Connection dba = DriverManager.getConnection(url, "SYSTEM", "manager"); Statement st = dba.createStatement()) {
            st.execute("CREATE ROLE KievOwner");
        }
        DirectDbStoreConfig cfg = new DirectDbStoreConfig("h3retry", "h3app", url, "RQS", "pw");
        cfg.initialize();
        MappedDataStore mds = new MappedDataStore(cfg.connect());
        Managed pusher = null;
        try {
            ResourceIngestionHelper helper = new ResourceIngestionHelper(mds);
            Transaction tx = mds.beginTransaction("publish");
            helper.createPublisher().publishEvent(CreateOrUpdateResourceEvent.of("bucket", 1, 9L, Map.of("id", "r1")), tx);
            tx.commit();

            pusher = helper.createManagedComponent(RqsIngestionClientFactory.createSyncClient(
                    "http://localhost:" + server.getAddress().getPort(), auth()), Optional.empty(), Set.of("bucket"));
            pusher.start();
            String all = "";
            for (long end = System.currentTimeMillis() + 40_000; !all.contains("\"id\":\"r1\"") && System.currentTimeMillis() < end; ) {
                Thread.sleep(100);
                all = String.join("\n", posted);
            }
            assertTrue("the update was dropped after the retryable failure: " + all,
                    all.contains("\"type\":\"update\"") && all.contains("\"id\":\"r1\""));
        } finally {
            if (pusher != null) {
                pusher.stop();
            }
            mds.close();
            server.stop(0);
        }
    }

    private static SimpleAuthenticationDetailsProvider auth() throws Exception {
        StringWriter pem = new StringWriter();
        try (PemWriter writer = new PemWriter(pem)) {
            writer.writeObject(new PemObject("PRIVATE KEY",
                    KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate().getEncoded()));
        }
        return SimpleAuthenticationDetailsProvider.builder()
                .tenantId("ocid1.tenancy.oc1..t").userId("ocid1.user.oc1..u").fingerprint("aa:bb")
                .privateKeySupplier(() -> new ByteArrayInputStream(pem.toString().getBytes(StandardCharsets.UTF_8)))
                .build();
    }
}
