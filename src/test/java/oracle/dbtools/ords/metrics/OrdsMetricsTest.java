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
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.monitoring.MonitoringStandIn;

/**
 * Runs OrdsMetrics as its users do, as a program in its own process (it calls System.exit and adds
 * shutdown hooks), in public mode (-c, -p) against the monitoring stand-in on localhost.
 */
public class OrdsMetricsTest {

    private static final DateTimeFormatter LOG_TIME =
            DateTimeFormatter.ofPattern("dd/MMM/yyyy:HH:mm:ss Z", Locale.ENGLISH).withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter FILE_DAY = DateTimeFormatter.ofPattern("yyyy_MM_dd").withZone(ZoneOffset.UTC);
    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MonitoringStandIn monitoring;
    private File logDir;
    private File config;
    private File output;
    private final List<Process> started = new ArrayList<>();
    private List<String> jvmOptions = List.of();

    @Before
    public void setUp() throws Exception {
        monitoring = new MonitoringStandIn(0, null);
        logDir = tmp.newFolder("access");
        config = writeConfig();
    }

    @After
    public void tearDown() {
        started.forEach(Process::destroyForcibly);
        monitoring.close();
    }

    @Test
    public void postsStatusCountsPerTenantWithHeartbeatAndWritesProgress() throws Exception {
        long start = Instant.now().getEpochSecond() * 1000;
        // lines already in the log when the program starts are history: not posted
        appendLines(start - 3_600_000, "alpha 200", "alpha 500");
        long end = run(start, 0, "alpha 200", "alpha 200", "beta 404", "alpha 500", "beta 200");

        Map<String, Long> counts = counts(monitoring.received(), "ordsHttpStatus");
        assertEquals("{alpha/ordsHttpStatus200=2, alpha/ordsHttpStatus500=1, beta/ordsHttpStatus200=1, beta/ordsHttpStatus404=1}",
                counts.toString());
        assertTrue(counts(monitoring.received(), "ordsHeartbeat").get("-/ordsHeartbeat") >= 1);
        assertEquals(String.valueOf(end), Files.readString(logDir.toPath().resolve(".ords-metric")));
    }

    @Test
    public void secondRunPostsOnlyNewLines() throws Exception {
        long start = Instant.now().getEpochSecond() * 1000;
        appendLines(start - 3_600_000, "alpha 404");
        long end1 = run(start, 0, "alpha 200", "alpha 200");
        int firstRunPosts = monitoring.received().size();
        while (System.currentTimeMillis() < end1 + 1000) {
            Thread.sleep(100);
        }

        long end2 = run(end1 + 1000, firstRunPosts, "gamma 503", "gamma 201");

        List<String> second = monitoring.received().subList(firstRunPosts, monitoring.received().size());
        assertEquals("{gamma/ordsHttpStatus201=1, gamma/ordsHttpStatus503=1}", counts(second, "ordsHttpStatus").toString());
        assertEquals(String.valueOf(end2), Files.readString(logDir.toPath().resolve(".ords-metric")));
    }

    @Test
    public void readsTheEnglishLogTimesUnderAnotherDefaultLocale() throws Exception {
        jvmOptions = List.of("-Duser.language=fr", "-Duser.country=FR");
        long start = Instant.now().getEpochSecond() * 1000;
        run(start, 0, "alpha 200", "beta 404");

        assertEquals("{alpha/ordsHttpStatus200=1, beta/ordsHttpStatus404=1}",
                counts(monitoring.received(), "ordsHttpStatus").toString());
    }

    @Test
    public void logFolderOptionWithoutFolderIsAUsageError() throws Exception {
        Process p = start(List.of("-c", "ocid1.compartment.oc1..ords", "-d"));
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        String out = Files.readString(output.toPath());
        assertEquals(out, 2, p.exitValue());
        assertTrue(out, out.contains("Missing required argument for option: -d"));
        assertTrue(monitoring.received().isEmpty());
    }

    /**
     * One run up to end = first + one second per line: once the program is up (its first heartbeat
     * arrived), the lines are appended to the day's log at first, first + 1 s, ...; the last one
     * reaches the end time (-e) and ends the scan. Returns the end time.
     */
    private long run(long first, int postsBefore, String... tenantAndStatus) throws Exception {
        long end = first + 1000L * (tenantAndStatus.length - 1);
        Process p = start(end);
        awaitHeartbeat(p, postsBefore);
        appendLines(first, tenantAndStatus);
        if (!p.waitFor(60, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new AssertionError("still running: " + Files.readString(output.toPath()));
        }
        assertEquals(Files.readString(output.toPath()), 0, p.exitValue());
        return end;
    }

    private Process start(long end) throws Exception {
        return start(List.of("-d", logDir.getPath(), "-c", "ocid1.compartment.oc1..ords", "-p", "ORDS",
                "-n", "ords_ns", "-r", "ords_rg", "-a", "ords", "-H", "ords-host", "-b", "1", "-v",
                "-e", Instant.ofEpochMilli(end).toString()));
    }

    private Process start(List<String> args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path")));
        cmd.add("-Doci.monitoring.endpoint=" + monitoring.endpoint());
        cmd.addAll(jvmOptions);
        cmd.add(OrdsMetrics.class.getName());
        cmd.addAll(args);
        output = new File(tmp.getRoot(), "run-" + System.nanoTime() + ".out");
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(output);
        pb.environment().put("OCI_CONFIG_FILE", config.getPath());
        Process p = pb.start();
        started.add(p);
        return p;
    }

    /** Waits until the stand-in got a heartbeat from this run, i.e. the program is up and tailing. */
    private void awaitHeartbeat(Process p, int before) throws Exception {
        long deadline = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < deadline && p.isAlive()) {
            List<String> all = monitoring.received();
            if (!counts(all.subList(before, all.size()), "ordsHeartbeat").isEmpty()) {
                return;
            }
            Thread.sleep(200);
        }
        throw new AssertionError("no heartbeat: " + Files.readString(output.toPath()));
    }

    /** Lines "tenant status" logged at the given time, one second apart, appended to the day's log file. */
    private void appendLines(long time, String... tenantAndStatus) throws Exception {
        Path log = logDir.toPath().resolve("ords_" + FILE_DAY.format(Instant.now()) + ".log");
        for (String line : tenantAndStatus) {
            String[] f = line.split(" ");
            Files.writeString(log, String.format("10.0.0.7 - [%s] \"GET /ords/%s/hr/employees/ HTTP/1.1\" %s 512 \"-\" "
                    + "\"curl/8.0\" 15 %s-db1.adb.us-phoenix-1.oraclecloudapps.com -%n",
                    LOG_TIME.format(Instant.ofEpochMilli(time)), f[0], f[1], f[0]),
                    StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            time += 1000;
        }
    }

    /** Sum of datapoint counts per "tenant/metric name" (tenant "-" when absent) over the posted batches. */
    private static Map<String, Long> counts(List<String> bodies, String namePrefix) throws Exception {
        Map<String, Long> counts = new TreeMap<>();
        for (String body : bodies) {
            for (JsonNode metric : MAPPER.readTree(body).path("metricData")) {
                String name = metric.path("name").asText();
                if (!name.startsWith(namePrefix)) {
                    continue;
                }
                assertEquals("ords_ns", metric.path("namespace").asText());
                assertEquals("ords_rg", metric.path("resourceGroup").asText());
                assertEquals("ocid1.compartment.oc1..ords", metric.path("compartmentId").asText());
                assertEquals("ords-host", metric.path("dimensions").path("host").asText());
                String key = metric.path("dimensions").path("tenant").asText("-") + "/" + name;
                for (JsonNode dp : metric.path("datapoints")) {
                    counts.merge(key, dp.path("count").asLong(1), Long::sum);
                }
            }
        }
        return counts;
    }

    /** An API-key profile "ORDS" (user, tenancy, key, fingerprint, region) as the config file reader expects. */
    private File writeConfig() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        KeyPair pair = gen.generateKeyPair();
        File key = tmp.newFile("api_key.pem");
        Files.writeString(key.toPath(), "-----BEGIN PRIVATE KEY-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(pair.getPrivate().getEncoded())
                + "\n-----END PRIVATE KEY-----\n");
        File cfg = tmp.newFile("config");
        Files.writeString(cfg.toPath(), "[ORDS]\n"
                + "user=ocid1.user.oc1..ords\n"
                + "tenancy=ocid1.tenancy.oc1..ords\n"
                + "fingerprint=11:22:33:44:55:66:77:88:99:00:aa:bb:cc:dd:ee:ff\n"
                + "key_file=" + key.getPath() + "\n"
                + "region=us-phoenix-1\n");
        return cfg;
    }
}
