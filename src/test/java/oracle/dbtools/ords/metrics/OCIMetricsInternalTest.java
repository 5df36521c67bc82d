package oracle.dbtools.ords.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.metadata.InstanceMetadataStandIn;
import standin.monitoring.MonitoringStandIn;

/**
 * Internal mode (-P/-F) as OrdsMetrics starts it, in its own process: the instance-principal provider, the region
 * registry and the reporter's placement read the instance metadata stand-in that -Doci.metadata.url names (never the
 * link-local address), the session token comes from its federation endpoint (-Doci.federation.endpoint), and the
 * status counts go to the monitoring stand-in.
 */
public class OCIMetricsInternalTest {

    private static final DateTimeFormatter LOG_TIME =
            DateTimeFormatter.ofPattern("dd/MMM/yyyy:HH:mm:ss Z", Locale.ENGLISH).withZone(ZoneOffset.UTC);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void internalModePostsStatusCountsWithThePlacementOfTheInstanceMetadata() throws Exception {
        // OrdsMetrics runs internal mode only on a host with these files; empty, they leave the placement to the metadata
        List<Path> made = new ArrayList<>();
        for (String file : new String[] {"/etc/region", "/etc/availability-domain"}) {
            if (!Files.exists(Path.of(file))) {
                made.add(Files.createFile(Path.of(file)));
            }
        }
        try (InstanceMetadataStandIn metadata = new InstanceMetadataStandIn(0, "us-phoenix-1", "Uocm:PHX-AD-1",
                "FAULT-DOMAIN-2", "ords-7", "ocid1.tenancy.oc1..ords");
                MonitoringStandIn monitoring = new MonitoringStandIn(0, null)) {
            File logDir = tmp.newFolder("access");
            Path log = logDir.toPath().resolve("ords_" + DateTimeFormatter.ofPattern("yyyy_MM_dd")
                    .withZone(ZoneOffset.UTC).format(Instant.now()) + ".log");
            long time = Instant.now().getEpochSecond() * 1000 - 60_000;
            for (String line : new String[] {"alpha 200", "alpha 200", "beta 404"}) {
                String[] f = line.split(" ");
                Files.writeString(log, String.format("10.0.0.7 - [%s] \"GET /ords/%s/hr/employees/ HTTP/1.1\" %s 512 \"-\" "
                        + "\"curl/8.0\" 15 %s-db1.adb.us-phoenix-1.oraclecloudapps.com -%n",
                        LOG_TIME.format(Instant.ofEpochMilli(time)), f[0], f[1], f[0]),
                        StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                time += 1000;
            }
            File output = tmp.newFile("run.out");
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                    System.getProperty("java.class.path"), "-Doci.metadata.url=" + metadata.metadataUrl(),
                    "-Doci.federation.endpoint=" + metadata.federationEndpoint(),
                    "-Doci.monitoring.endpoint=" + monitoring.endpoint(), OrdsMetrics.class.getName(),
                    "-d", logDir.getPath(), "-P", "ords", "-F", "ords-fleet", "-H", "ords-host", "-b", "0",
                    "-e", Instant.ofEpochMilli(time - 1000).toString())
                    .redirectErrorStream(true).redirectOutput(output).start();
            if (!p.waitFor(60, TimeUnit.SECONDS)) {
                p.destroyForcibly().waitFor();
            }
            assertEquals(Files.readString(output.toPath()), 0, p.exitValue());

            Map<String, Long> counts = new TreeMap<>();
            for (String body : monitoring.received()) {
                for (JsonNode metric : new ObjectMapper().readTree(body).path("metricData")) {
                    assertEquals("ords", metric.path("namespace").asText());
                    assertEquals("ords-fleet", metric.path("resourceGroup").asText());
                    JsonNode d = metric.path("dimensions");
                    String key = String.join(" ", metric.path("name").asText(), d.path("tenant").asText(),
                            d.path("availabilityDomain").asText(), d.path("faultDomain").asText());
                    metric.path("datapoints").forEach(dp -> counts.merge(key, dp.path("count").asLong(), Long::sum));
                }
            }
            assertEquals("{HttpStatus200 alpha Uocm:PHX-AD-1 FAULT-DOMAIN-2=2, HttpStatus404 beta Uocm:PHX-AD-1 FAULT-DOMAIN-2=1}",
                    counts.toString());
        } finally {
            for (Path file : made) {
                Files.delete(file);
            }
        }
    }
}
