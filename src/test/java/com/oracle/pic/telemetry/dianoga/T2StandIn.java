package com.oracle.pic.telemetry.dianoga;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Plain stand-in of the T2 endpoint for tests, on localhost only. It keeps what it is sent (metric
 * time series, v2 alarms) and answers reads (metrics, summarize queries, projects, alarms) from what it kept; an unknown alarm or path gets a 404
 * error body in the service's shape ({"code", "message"}).
 */
public final class T2StandIn implements AutoCloseable {
    private final ObjectMapper mapper = new ObjectMapper();
    private final HttpServer server;
    private final List<JsonNode> series = new CopyOnWriteArrayList<>();
    private final Map<String, ObjectNode> alarms = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();
    private volatile Headers lastHeaders;

    public T2StandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public Headers lastHeaders() {
        return lastHeaders;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        lastHeaders = ex.getRequestHeaders();
        String method = ex.getRequestMethod();
        // the SDK-style clients (014) put "/v1" in front of the same paths
        String path = ex.getRequestURI().getPath().replaceFirst("^/v1/", "/");
        byte[] body = ex.getRequestBody().readAllBytes();
        if ("PUT".equals(method) && "/series".equals(path)) {
            JsonNode req = mapper.readTree(body);
            int points = 0;
            for (JsonNode m : req.path("metrics")) {
                ObjectNode kept = ((ObjectNode) m).deepCopy();
                kept.set("project", req.get("project"));
                kept.set("fleet", req.get("fleet"));
                kept.set("hostname", req.get("hostname"));
                series.add(kept);
                for (JsonNode s : m.path("series")) {
                    points += s.path("values").size();
                }
            }
            ObjectNode ans = mapper.createObjectNode().put("successCount", points).put("failedCount", 0);
            answer(ex, 200, ans);
        } else if ("GET".equals(method) && "/metrics".equals(path)) {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            long fromSecond = Long.parseLong(q.get("from")) / 1000L;
            ObjectNode ans = mapper.createObjectNode().put("metric", q.get("metric"));
            ArrayNode points = ans.putArray("datapoints");
            for (JsonNode m : series) {
                if (!q.get("metric").equals(m.path("name").asText())) {
                    continue;
                }
                ans.set("project", m.get("project"));
                ans.set("hostname", m.get("hostname"));
                for (JsonNode s : m.path("series")) {
                    long second = s.path("second").asLong();
                    if (second < fromSecond) {
                        continue;
                    }
                    for (JsonNode v : s.path("values")) {
                        points.addObject().put("timestamp", second * 1000L).put("value", v.path("value").asDouble());
                    }
                }
            }
            answer(ex, 200, ans);
        } else if ("POST".equals(method) && path.endsWith("/query")) {
            // summarize: the series of the posted project, fleet and metric (query up to '['), one
            // datapoint per second with the sum of its values
            JsonNode req = mapper.readTree(body);
            String name = req.path("query").asText().replaceFirst("\\[.*", "");
            ArrayNode ans = mapper.createArrayNode();
            for (JsonNode m : series) {
                if (!name.equals(m.path("name").asText()) || !req.path("project").equals(m.path("project"))
                        || !req.path("fleet").equals(m.path("fleet"))) {
                    continue;
                }
                ObjectNode data = ans.addObject().put("name", name);
                data.set("project", m.get("project"));
                data.set("fleet", m.get("fleet"));
                data.putObject("dimensions");
                ArrayNode points = data.putArray("aggregatedDatapoints");
                for (JsonNode s : m.path("series")) {
                    double sum = 0;
                    for (JsonNode v : s.path("values")) {
                        sum += v.path("value").asDouble();
                    }
                    points.addObject().put("timestamp", s.path("second").asLong() * 1000L).put("value", sum);
                }
            }
            answer(ex, 200, ans);
        } else if ("GET".equals(method) && path.startsWith("/projects/")) {
            String name = path.substring("/projects/".length());
            ObjectNode ans = mapper.createObjectNode().put("name", name);
            ArrayNode fleets = ans.putArray("fleets");
            series.stream().filter(m -> name.equals(m.path("project").asText())).map(m -> m.path("fleet").asText())
                    .distinct().forEach(fleets::add);
            if (fleets.isEmpty()) {
                answer(ex, 404, error("NotFound", "Project " + name + " not found"));
            } else {
                answer(ex, 200, ans);
            }
        } else if ("POST".equals(method) && "/v2/alarms".equals(path)) {
            ObjectNode alarm = (ObjectNode) mapper.readTree(body);
            String id = "ocid1.alarm.oc1..standin" + ids.incrementAndGet();
            String now = Instant.now().toString();
            alarm.put("id", id).put("lifecycleState", "ACTIVE").put("timeCreated", now).put("timeUpdated", now);
            alarms.put(id, alarm);
            answer(ex, 200, alarm);
        } else if ("GET".equals(method) && path.startsWith("/v2/alarms/")) {
            String id = path.substring("/v2/alarms/".length());
            ObjectNode alarm = alarms.get(id);
            if (alarm == null) {
                answer(ex, 404, error("NotAuthorizedOrNotFound", "Alarm " + id + " not found"));
            } else {
                answer(ex, 200, alarm);
            }
        } else {
            answer(ex, 404, error("NotFound", method + " " + path + " is not served"));
        }
    }

    private ObjectNode error(String code, String message) {
        return mapper.createObjectNode().put("code", code).put("message", message);
    }

    private void answer(HttpExchange ex, int status, JsonNode json) throws IOException {
        byte[] out = mapper.writeValueAsBytes(json);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.getResponseHeaders().set("opc-request-id", "standin-" + ids.get());
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }
}
