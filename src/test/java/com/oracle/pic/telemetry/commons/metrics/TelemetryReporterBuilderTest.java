package com.oracle.pic.telemetry.commons.metrics;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.oracle.bmc.auth.SimpleAuthenticationDetailsProvider;
import com.oracle.bmc.monitoring.MonitoringClient;
import com.oracle.pic.telemetry.overlay.clients.OverlayInstanceMetadataClient;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import standin.monitoring.MonitoringStandIn;

/**
 * Metric publishing as a service wires it: Metrics/Sensors feed a TelemetryReporter built by
 * TelemetryReporterBuilder, which reads the host's placement from the instance metadata service
 * (a stand-in on localhost, through the builder's endpoint setting) and posts to the monitoring
 * stand-in.
 */
public class TelemetryReporterBuilderTest {

    private static final String INSTANCE = "{\"region\":\"us-sanjose-1\",\"canonicalRegionName\":\"us-sanjose-1\","
            + "\"availabilityDomain\":\"Uocm:SJC-AD-1\",\"faultDomain\":\"FAULT-DOMAIN-2\",\"displayName\":\"orders-7\","
            + "\"shape\":\"VM.Standard2.1\",\"metadata\":{\"role\":\"api\"},\"unknownField\":1}";

    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Test
    public void publishesSensorsAndEmitsWithInstancePlacement() throws Exception {
        List<String> metadataAuth = new CopyOnWriteArrayList<>();
        HttpServer metadata = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        metadata.createContext("/opc/v2/instance/", ex -> {
            metadataAuth.add(ex.getRequestHeaders().getFirst("Authorization"));
            byte[] body = INSTANCE.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        metadata.start();
        try (MonitoringStandIn monitoring = new MonitoringStandIn(0, null)) {
            MonitoringClient client = MonitoringClient.builder().endpoint(monitoring.endpoint()).build(apiKeyUser());
            TelemetryReporter reporter = new TelemetryReporterBuilder()
                    .monitoringClient(client)
                    .project("orders")
                    .fleet("orders-api")
                    .useMetadataService(true)
                    .instanceMetadataEndpointOverride("http://127.0.0.1:" + metadata.getAddress().getPort() + "/opc/v2/instance/")
                    .build();

            Metrics.init(reporter);
            Sensor latency = Sensors.getOrCreate("Latency").singleValue(Sensor.AggregationType.Max);
            latency.record(12.0);
            latency.record(30.0);
            Metrics.record("Requests");
            Metrics.record("Requests");
            Metrics.record(Metrics.name("Requests").withDimension("host", ""));
            Metrics.shutdown();

            Map<String, String> seen = new TreeMap<>();
            for (String body : monitoring.received()) {
                for (JsonNode m : MAPPER.readTree(body).path("metricData")) {
                    assertEquals("orders", m.path("namespace").asText());
                    assertEquals("orders-api", m.path("resourceGroup").asText());
                    assertEquals("ocid1.compartment.oc1..aaaaaaaagixeyxsjv643gwx5vf6dkuwmvvf4dlf7k6sobwzbjrtce4lvndwq",
                            m.path("compartmentId").asText());
                    long count = 0;
                    double max = 0;
                    for (JsonNode dp : m.path("datapoints")) {
                        count += dp.path("count").asLong();
                        max = Math.max(max, dp.path("value").asDouble());
                    }
                    seen.merge(m.path("name").asText() + new TreeMap<>(MAPPER.convertValue(m.path("dimensions"), Map.class)), count + "x" + max, (a, b) -> a + "+" + b);
                }
            }
            assertEquals("{Latency{availabilityDomain=Uocm:SJC-AD-1, faultDomain=FAULT-DOMAIN-2, host=orders-7}=1x30.0, "
                    + "Requests{availabilityDomain=Uocm:SJC-AD-1, faultDomain=FAULT-DOMAIN-2, host=orders-7}=2x1.0, "
                    + "Requests{availabilityDomain=Uocm:SJC-AD-1, faultDomain=FAULT-DOMAIN-2}=1x1.0}",
                    seen.toString());
            assertEquals(List.of("Bearer Oracle"), metadataAuth);
        } finally {
            metadata.stop(0);
        }
    }

    @Test
    public void metadataClientReadsAgainOnEachCall() throws Exception {
        HttpServer metadata = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        metadata.createContext("/opc/v2/instance/", ex -> {
            byte[] body = INSTANCE.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        metadata.start();
        try {
            OverlayInstanceMetadataClient client = new OverlayInstanceMetadataClient(
                    "http://127.0.0.1:" + metadata.getAddress().getPort() + "/opc/v2/instance/");
            assertEquals("orders-7", client.getInstanceMetadata().getDisplayName());
            assertEquals("orders-7", client.getInstanceMetadata().getDisplayName());
        } finally {
            metadata.stop(0);
        }
    }

    private static SimpleAuthenticationDetailsProvider apiKeyUser() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        String pem = "-----BEGIN PRIVATE KEY-----\n"
                + Base64.getMimeEncoder().encodeToString(gen.generateKeyPair().getPrivate().getEncoded())
                + "\n-----END PRIVATE KEY-----\n";
        return SimpleAuthenticationDetailsProvider.builder()
                .tenantId("ocid1.tenancy.oc1..orders")
                .userId("ocid1.user.oc1..orders")
                .fingerprint("11:22:33:44:55:66:77:88:99:00:aa:bb:cc:dd:ee:ff")
                .privateKeySupplier(() -> new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)))
                .build();
    }
}
