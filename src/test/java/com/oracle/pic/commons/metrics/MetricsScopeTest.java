package com.oracle.pic.commons.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.oracle.pic.commons.metrics.emitters.MetricEmitter;
import com.oracle.pic.commons.metrics.emitters.StreamT2Emitter;
import com.oracle.pic.commons.metrics.emitters.TimeSeriesT2Emitter;
import com.oracle.pic.commons.metrics.loggers.NopMetricsScopeLogger;
import com.oracle.pic.commons.metrics.naming.SimpleMetricsNamingStrategy;
import com.oracle.pic.telemetry.dianoga.api.MetricTimeSeriesClient;
import com.oracle.pic.telemetry.dianoga.model.DataPointsPerSecond;
import com.oracle.pic.telemetry.dianoga.model.MetricTimeSeries;
import com.oracle.pic.telemetry.dianoga.model.Observation;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Clock;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Internal metrics: a scope from DefaultMetricsScopeFactory emits, on close, its values, its
 * success (Fault) and its time through the factory's emitter, which batches them per second and
 * hands them to a log folder (StreamT2Emitter) or to T2 (TimeSeriesT2Emitter).
 */
public class MetricsScopeTest {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void scopeEmitsToLogFolder() throws Exception {
        File dir = tmp.newFolder("metrics");
        File log = new File(dir, "metrics.log");
        StreamT2Emitter emitter = new StreamT2Emitter(new FileWriter(log, StandardCharsets.UTF_8), Clock.systemUTC(),
                "us-phoenix-1", "PHX-AD-1", "orders", "orders-api", "orders-7", dir.getPath());
        runScope(emitter);

        Map<String, String> values = new TreeMap<>();
        long deadline = System.currentTimeMillis() + 15_000;
        while (!values.containsKey("Upload.Time") && System.currentTimeMillis() < deadline) {
            Thread.sleep(200);
            values.clear();
            MAPPER.readerFor(JsonNode.class).<JsonNode>readValues(Files.readString(log.toPath())).forEachRemaining(ts -> {
                for (JsonNode o : ts.path("observations")) {
                    values.merge(ts.path("metricName").path("name").asText(),
                            o.path("value").asText() + "x" + o.path("count").asText(), (a, b) -> a + "," + b);
                }
            });
        }
        new DefaultMetricsScopeFactory(emitter, new NopMetricsScopeLogger(), MetricsAssociationStrategy.NONE,
                new SimpleMetricsNamingStrategy()).shutdown();

        assertTrue(values.toString(), values.remove("Upload.Time") != null);
        assertEquals("{Upload.Bytes=50.0x1,100.0x1, Upload.Fault=0.0x1, Upload.Parts=5.0x2}", values.toString());
        JsonNode metadata = MAPPER.readTree(new File(dir, "metric-log-tap.metadata"));
        assertEquals("{\"region\":\"us-phoenix-1\",\"availabilityDomain\":\"PHX-AD-1\",\"project\":\"orders\","
                + "\"fleet\":\"orders-api\",\"hostname\":\"orders-7\"}", metadata.toString());
    }

    @Test
    public void logFolderGetsOneJsonRecordPerLine() throws Exception {
        File dir = tmp.newFolder("lines");
        File log = new File(dir, "metrics.log");
        StreamT2Emitter emitter = new StreamT2Emitter(new FileWriter(log, StandardCharsets.UTF_8), Clock.systemUTC(),
                "us-phoenix-1", "PHX-AD-1", "orders", "orders-api", "orders-7", dir.getPath());
        emitter.publishMetrics(Stream.of("Upload.Bytes", "Upload.Parts").map(name -> MetricTimeSeries.builder()
                .name(name)
                .series(Collections.singletonList(new DataPointsPerSecond(1_700_000_000L,
                        Collections.singletonList(new Observation(5.0, 1L)))))
                .build()));
        emitter.stop();

        // a line-based log reader takes each line as one record
        List<String> lines = Files.readAllLines(log.toPath());
        assertEquals(2, lines.size());
        assertEquals("Upload.Bytes", MAPPER.readTree(lines.get(0)).path("metricName").path("name").asText());
        assertEquals("Upload.Parts", MAPPER.readTree(lines.get(1)).path("metricName").path("name").asText());
    }

    @Test
    public void scopeEmitsToT2() throws Exception {
        List<JsonNode> puts = new CopyOnWriteArrayList<>();
        HttpServer t2 = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        t2.createContext("/series", ex -> {
            JsonNode request = MAPPER.readTree(ex.getRequestBody());
            puts.add(request);
            byte[] answer = ("{\"successCount\":" + request.path("metrics").size() + ",\"failedCount\":0}")
                    .getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/json");
            ex.sendResponseHeaders("PUT".equals(ex.getRequestMethod()) ? 200 : 405, answer.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(answer);
            }
        });
        t2.start();
        try {
            TimeSeriesT2Emitter emitter = TimeSeriesT2Emitter.builder()
                    .t2Client(new MetricTimeSeriesClient("http://127.0.0.1:" + t2.getAddress().getPort()))
                    .project("orders").fleet("orders-api").availabilityDomain("PHX-AD-1").faultDomain("FAULT-DOMAIN-1")
                    .hostname("orders-7").maxMetricsToBuffer(1000).desiredBatchSize(100).maxRetries(1)
                    .maxBufferTime(Duration.ofSeconds(1)).maxJitter(Duration.ofMillis(10)).build();
            runScope(emitter);
            emitter.stop();
            for (long deadline = System.currentTimeMillis() + 10_000; puts.isEmpty() && System.currentTimeMillis() < deadline; ) {
                Thread.sleep(100);
            }

            Map<String, String> values = new TreeMap<>();
            for (JsonNode put : puts) {
                assertEquals("orders|orders-api|orders-7|PHX-AD-1|FAULT-DOMAIN-1", String.join("|", put.path("project").asText(),
                        put.path("fleet").asText(), put.path("hostname").asText(), put.path("availabilityDomain").asText(),
                        put.path("faultDomain").asText()));
                for (JsonNode series : put.path("metrics")) {
                    for (JsonNode second : series.path("series")) {
                        for (JsonNode o : second.path("values")) {
                            values.merge(series.path("metricType").asText() + ":" + series.path("name").asText(),
                                    o.path("value").asText() + "x" + o.path("count").asText(), (a, b) -> a + "," + b);
                        }
                    }
                }
            }
            assertTrue(values.toString(), values.remove("timer:Upload.Time") != null);
            assertEquals("{delta_counter:Upload.Parts=5.0x2, gauge:Upload.Bytes=50.0x1,100.0x1, gauge:Upload.Fault=0.0x1}",
                    values.toString());
        } finally {
            t2.stop(0);
        }
    }

    /** One unit of work: 100 + 50 bytes, two parts counted, success. */
    private static void runScope(MetricEmitter emitter) {
        emitter.start();
        DefaultMetricsScopeFactory factory = new DefaultMetricsScopeFactory(emitter, new NopMetricsScopeLogger(),
                MetricsAssociationStrategy.THREAD, new SimpleMetricsNamingStrategy());
        try (MetricsScope scope = factory.create("Upload")) {
            assertTrue(factory.current() == scope);
            scope.emit("Bytes", 100);
            scope.emit("Bytes", 50);
            scope.createDeltaCounter("Parts").increment(2);
            scope.createDeltaCounter("Parts").increment(3);
            scope.recordSuccess();
        }
    }
}
