package com.oracle.pic.commons.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.oracle.pic.commons.client.authentication.FileBasedAuthenticationConfig;
import com.oracle.pic.commons.client.exceptions.RestClientException;
import com.oracle.pic.commons.client.http.OracleHttpClientConfig;
import com.oracle.pic.commons.client.proxy.ClientProxyConfig;
import com.oracle.pic.commons.client.retry.RetryConfig;
import com.oracle.pic.commons.ssl.DynamicSslContextProvider;
import com.oracle.pic.commons.ssl.DynamicSslContextProviderConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Security;
import java.security.Signature;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.ws.rs.core.MediaType;

import org.bouncycastle.jcajce.provider.BouncyCastleFipsProvider;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A REST call through the client framework (default config: signed requests, request ids)
 * to a local endpoint, retried after a 503 with one request id; an error answer becomes a
 * RestClientException. A client with a proxy set reaches an HTTPS endpoint through a local proxy.
 * Signed POSTs (key file) carry the content-length they were signed with; a wrong key gets 401.
 */
public class RestClientTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    public static class Item {
        public String name;
    }

    @Test
    public void getIsRetriedAfterServerErrorAndErrorsCarryTheServiceCode() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        List<String> authorizations = new CopyOnWriteArrayList<>();
        List<List<String>> requestIds = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/items/1", exchange -> {
            authorizations.add(exchange.getRequestHeaders().getFirst("Authorization"));
            requestIds.add(exchange.getRequestHeaders().get("opc-request-id"));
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
            // the retried request carries one id, not the first attempt's id as well
            assertEquals(1, requestIds.get(1).size());
            assertTrue(requestIds.get(1).get(0), requestIds.get(1).get(0).matches("[0-9A-F]{32}/[0-9A-F]{32}"));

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

    @Test
    public void clientsWithAProxyTunnelThroughItWithTheirSslContext() throws Exception {
        if (Security.getProvider("BCFIPS") == null) {
            Security.addProvider(new BouncyCastleFipsProvider());
        }
        DynamicSslContextProvider serverSide = new DynamicSslContextProvider();
        serverSide.initialize(new DynamicSslContextProviderConfig(tls("leaf.pem"), tls("leaf.key"), null, tls("ca.pem")));
        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverSide.getSslContext()));
        server.createContext("/items/1", exchange -> send(exchange, 200, "{\"name\":\"tunnelled\"}"));
        server.start();
        List<String> proxied = new CopyOnWriteArrayList<>();
        ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread proxyLoop = new Thread(() -> {
            try {
                while (true) {
                    Socket in = proxy.accept();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in.getInputStream(), StandardCharsets.ISO_8859_1));
                    String requestLine = reader.readLine();
                    proxied.add(requestLine);
                    while (!reader.readLine().isEmpty()) {
                        // the CONNECT request's headers
                    }
                    String[] target = requestLine.split(" ")[1].split(":");
                    Socket out = new Socket(target[0], Integer.parseInt(target[1]));
                    in.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    pipe(in, out);
                    pipe(out, in);
                }
            } catch (IOException closed) {
                // the proxy socket was closed
            }
        });
        proxyLoop.setDaemon(true);
        proxyLoop.start();
        String endpoint = "https://localhost:" + server.getAddress().getPort();
        OracleHttpClientConfig viaProxy = OracleHttpClientConfig.defaultConfig(endpoint).toBuilder()
                .proxyConfig(ClientProxyConfig.builder().proxyUri("http://localhost:" + proxy.getLocalPort()).build())
                .build();
        SSLContext trustingCa = serverSide.getSslContext();
        try {
            // the reloading SSL context (OracleConnectorProvider), then a fixed one (Jersey's Apache connector)
            for (OracleHttpClientConfig config : new OracleHttpClientConfig[] {
                    viaProxy.toBuilder().dynamicSslContextProviderConfig(
                            new DynamicSslContextProviderConfig(null, null, null, tls("ca.pem"))).build(),
                    viaProxy.toBuilder().clientBuilderConfig(builder -> builder.sslContext(trustingCa)).build()}) {
                try (RestClient client = new RestClient(config)) {
                    Item item = client.get(client.baseTarget.path("items").path("1").request(MediaType.APPLICATION_JSON),
                            Item.class);
                    assertEquals("tunnelled", item.name);
                }
            }
            assertEquals(2, proxied.size());
            assertEquals("CONNECT localhost:" + server.getAddress().getPort() + " HTTP/1.1", proxied.get(0));
            assertEquals(proxied.get(0), proxied.get(1));
        } finally {
            proxy.close();
            server.stop(0);
        }
    }

    @Test
    public void signedPostsGoOutWithTheLengthTheyWereSignedWith() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        List<String> bodies = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/items", exchange -> {
            // rebuild the signing string from the headers the Signature header lists, as they arrived
            byte[] body = exchange.getRequestBody().readAllBytes();
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            StringBuilder signing = new StringBuilder();
            for (String name : field(authorization, "headers").split(" ")) {
                signing.append(signing.length() == 0 ? "" : "\n").append(name).append(": ")
                        .append("(request-target)".equals(name) ? "post " + exchange.getRequestURI()
                        : exchange.getRequestHeaders().getFirst(name));
            }
            try {
                Signature verifier = Signature.getInstance("SHA256withRSA");
                verifier.initVerify(keys.getPublic());
                verifier.update(signing.toString().getBytes(StandardCharsets.UTF_8));
                boolean valid = verifier.verify(Base64.getDecoder().decode(field(authorization, "signature")))
                        && Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(body))
                                .equals(exchange.getRequestHeaders().getFirst("x-content-sha256"));
                if (valid) {
                    bodies.add(new String(body, StandardCharsets.UTF_8));
                }
                send(exchange, valid ? 200 : 401, valid ? "{\"name\":\"stored\"}" : "{\"code\":\"NotAuthenticated\"}");
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        });
        server.start();
        String endpoint = "http://localhost:" + server.getAddress().getPort();
        Item item = new Item();
        try {
            try (RestClient client = new RestClient(signedWith(endpoint, keys))) {
                for (String name : new String[] {"first", "second"}) {
                    item.name = name;
                    assertEquals("stored", client.post(client.baseTarget.path("items").request(), item, Item.class).name);
                }
            }
            assertEquals(List.of("{\"name\":\"first\"}", "{\"name\":\"second\"}"), bodies);
            try (RestClient client = new RestClient(signedWith(endpoint, generator.generateKeyPair()))) {
                client.post(client.baseTarget.path("items").request(), item, Item.class);
                fail("a request signed with another key must be refused");
            } catch (RestClientException e) {
                assertEquals(401, e.getHttpCode());
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void repeatedAsyncDeletesAnsweredWithABodyDoNotRunOutOfConnections() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/items/1", exchange -> send(exchange, 200, "{\"name\":\"deleted\"}"));
        server.start();
        RestAsyncClient client = RestAsyncClient.builder()
                .config(OracleHttpClientConfig.defaultConfig("http://localhost:" + server.getAddress().getPort())).build();
        try {
            for (int i = 0; i < 12; i++) {
                CompletableFuture<Object> done = new CompletableFuture<>();
                Consumer<Void> onSuccess = v -> done.complete("deleted");
                Consumer<Throwable> onError = done::complete;
                client.deleteAsync(client.baseTarget.path("items").path("1").request(), onSuccess, onError);
                assertEquals("delete " + i, "deleted", done.get(5, TimeUnit.SECONDS));
            }
        } finally {
            client.close();
            server.stop(0);
        }
    }

    private OracleHttpClientConfig signedWith(String endpoint, KeyPair keys) throws IOException {
        File keyFile = folder.newFile();
        Files.writeString(keyFile.toPath(), "-----BEGIN PRIVATE KEY-----\n"
                + Base64.getMimeEncoder().encodeToString(keys.getPrivate().getEncoded()) + "\n-----END PRIVATE KEY-----\n");
        return OracleHttpClientConfig.defaultConfig(endpoint).toBuilder().authenticationConfig(
                FileBasedAuthenticationConfig.builder().keyId("t1/u1/aa:bb").keyFile(keyFile.getPath()).build()).build();
    }

    private static String field(String authorization, String name) {
        Matcher matcher = Pattern.compile(name + "=\"([^\"]*)\"").matcher(authorization);
        return matcher.find() ? matcher.group(1) : "";
    }

    private static String tls(String name) throws Exception {
        return new File(RestClientTest.class.getResource("/tls/" + name).toURI()).getPath();
    }

    private static void pipe(Socket from, Socket to) {
        Thread copy = new Thread(() -> {
            try {
                from.getInputStream().transferTo(to.getOutputStream());
            } catch (IOException ended) {
                // one side closed the connection
            }
        });
        copy.setDaemon(true);
        copy.start();
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
