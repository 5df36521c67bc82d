package com.oracle.pic.telemetry.overlay.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.oracle.bmc.auth.SimpleAuthenticationDetailsProvider;
import com.oracle.bmc.model.BmcException;
import com.oracle.bmc.monitoring.MonitoringClient;
import com.oracle.bmc.monitoring.model.PostMetricDataDetails;
import com.oracle.pic.telemetry.commons.metrics.model.MetricName;
import com.oracle.pic.telemetry.commons.metrics.model.Observation;
import com.oracle.pic.telemetry.commons.metrics.model.TimeSeries;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.Test;

/** A batch the monitoring service rejects goes to the failure callback (the access-log program logs it) and fails the send. */
public class PublicTelemetryReporterTest {

    @Test
    public void rejectedBatchGoesToCallback() throws Exception {
        HttpServer monitoring = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        monitoring.createContext("/", ex -> {
            byte[] body = "{\"code\":\"NotAuthorizedOrNotFound\",\"message\":\"compartment not found\"}".getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/json");
            ex.sendResponseHeaders(404, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        monitoring.start();
        try {
            MonitoringClient client = MonitoringClient.builder()
                    .endpoint("http://127.0.0.1:" + monitoring.getAddress().getPort()).build(apiKeyUser());
            List<PostMetricDataDetails> failed = new ArrayList<>();
            PublicTelemetryReporter reporter = new PublicTelemetryReporter(client, "ocid1.compartment.oc1..gone", "ords", "rg",
                    false, null, failed::add);
            try {
                reporter.send(List.of(new TimeSeries(MetricName.of("HttpStatus200"),
                        List.of(new Observation(System.currentTimeMillis(), 1, 3)))));
                fail("sent");
            } catch (BmcException e) {
                assertEquals(404, e.getStatusCode());
            }
            assertEquals(1, failed.size());
            assertEquals("HttpStatus200", failed.get(0).getMetricData().get(0).getName());
            assertEquals(Integer.valueOf(3), failed.get(0).getMetricData().get(0).getDatapoints().get(0).getCount());
        } finally {
            monitoring.stop(0);
        }
    }

    private static SimpleAuthenticationDetailsProvider apiKeyUser() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        String pem = "-----BEGIN PRIVATE KEY-----\n"
                + Base64.getMimeEncoder().encodeToString(gen.generateKeyPair().getPrivate().getEncoded())
                + "\n-----END PRIVATE KEY-----\n";
        return SimpleAuthenticationDetailsProvider.builder()
                .tenantId("ocid1.tenancy.oc1..t").userId("ocid1.user.oc1..u")
                .fingerprint("11:22:33:44:55:66:77:88:99:00:aa:bb:cc:dd:ee:ff")
                .privateKeySupplier(() -> new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)))
                .build();
    }
}
