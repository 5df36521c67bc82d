package com.oracle.pic.yk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;

import org.junit.Test;

/**
 * A request sent through a client configured with the Yubikey authentication config carries an
 * HTTP signature made with the device's key (a software RSA key stands in for the PKCS#11 token),
 * checked here against its public key.
 */
public class YubikeyAuthenticationConfigTest {
    private static final Pattern PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    @Test
    public void requestIsSignedWithTheDeviceKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair deviceKey = generator.generateKeyPair();
        AtomicBoolean verified = new AtomicBoolean();
        List<String> keyIds = new ArrayList<>();

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try {
                Matcher m = PARAM.matcher(exchange.getRequestHeaders().getFirst("Authorization"));
                String headers = null;
                String signature = null;
                while (m.find()) {
                    switch (m.group(1)) {
                        case "headers": headers = m.group(2); break;
                        case "signature": signature = m.group(2); break;
                        case "keyId": keyIds.add(m.group(2)); break;
                        default: break;
                    }
                }
                StringBuilder signed = new StringBuilder();
                for (String name : headers.split(" ")) {
                    String value = name.equals("(request-target)")
                            ? exchange.getRequestMethod().toLowerCase() + " " + exchange.getRequestURI()
                            : exchange.getRequestHeaders().getFirst(name);
                    signed.append(signed.length() == 0 ? "" : "\n").append(name).append(": ").append(value);
                }
                Signature check = Signature.getInstance("SHA256withRSA");
                check.initVerify(deviceKey.getPublic());
                check.update(signed.toString().getBytes());
                verified.set(check.verify(Base64.getDecoder().decode(signature)));
            } catch (Exception e) {
                verified.set(false);
            }
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            Client client = ClientBuilder.newClient();
            YubikeyAuthenticationConfig.builder().keyId("tenant/user/fingerprint").privateKey(deviceKey.getPrivate())
                    .build().configure(client);
            String host = "localhost:" + server.getAddress().getPort();
            int status = client.target("http://" + host).path("jobs").queryParam("limit", 5).request()
                    .header("host", host).get().getStatus();

            assertEquals(204, status);
            assertEquals(List.of("tenant/user/fingerprint"), keyIds);
            assertTrue("signature does not verify with the device's public key", verified.get());
        } finally {
            server.stop(0);
        }
    }
}
