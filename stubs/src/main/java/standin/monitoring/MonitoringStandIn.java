// Stand-in for the monitoring service's metric ingestion endpoint (POST <endpoint>/20180401/metrics):
// a plain HTTP server on localhost that checks each posted batch and records what it receives.
package standin.monitoring;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Usage: {@code java standin.monitoring.MonitoringStandIn [PORT [RECORD_FILE]]} (port 0 picks a free
 * one). Each posted body is printed and, with a record file, appended to it as one line.
 */
public class MonitoringStandIn implements Closeable {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final HttpServer server;
    private final Path recordFile;
    private final List<String> received = new ArrayList<>();
    private boolean echo;

    public MonitoringStandIn(int port, Path recordFile) throws IOException {
        this.recordFile = recordFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The endpoint to give the monitoring client, e.g. http://127.0.0.1:8123 */
    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The bodies posted so far, oldest first. */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status;
        JsonNode answer;
        // Any POST whose path ends in /metrics is accepted, whatever prefix it has, and no request
        // signature is checked, whereas the real service wants a signed request to its versioned
        // path.
        if (!"POST".equals(exchange.getRequestMethod()) || !exchange.getRequestURI().getPath().endsWith("/metrics")) {
            status = 404;
            answer = error("NotFound", exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
        } else {
            try {
                answer = check(MAPPER.readTree(body));
                status = 200;
                record(body);
            } catch (IOException | IllegalArgumentException e) {
                status = 400;
                answer = error("InvalidParameter", e.getMessage());
            }
        }
        byte[] out = MAPPER.writeValueAsBytes(answer);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.getResponseHeaders().add("opc-request-id", UUID.randomUUID().toString());
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** Rejects a body without metricData; reports each metric lacking a required field as failed. */
    private static JsonNode check(JsonNode details) {
        JsonNode data = details == null ? null : details.get("metricData");
        if (data == null || !data.isArray() || data.size() == 0) {
            throw new IllegalArgumentException("metricData must be a non-empty list");
        }
        ArrayNode failed = MAPPER.createArrayNode();
        for (JsonNode metric : data) {
            // Fields are checked for presence only, never for their values, and dimensions, which
            // the real service also requires, is not among them.
            for (String field : new String[] {"namespace", "compartmentId", "name", "datapoints"}) {
                if (!metric.hasNonNull(field)) {
                    ObjectNode record = failed.addObject();
                    record.put("message", field + " is required");
                    record.set("metricData", metric);
                    break;
                }
            }
        }
        ObjectNode answer = MAPPER.createObjectNode();
        answer.put("failedMetricsCount", failed.size());
        answer.set("failedMetrics", failed);
        return answer;
    }

    private static JsonNode error(String code, String message) {
        ObjectNode error = MAPPER.createObjectNode();
        error.put("code", code);
        error.put("message", message);
        return error;
    }

    private synchronized void record(String body) throws IOException {
        received.add(body);
        if (echo) {
            System.out.println(body);
        }
        if (recordFile != null) {
            Files.writeString(recordFile, body.replace('\n', ' ') + System.lineSeparator(), StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path file = args.length > 1 ? Paths.get(args[1]) : null;
        MonitoringStandIn standIn = new MonitoringStandIn(port, file);
        standIn.echo = true;
        System.out.println("monitoring stand-in listening on " + standIn.endpoint());
    }
}
