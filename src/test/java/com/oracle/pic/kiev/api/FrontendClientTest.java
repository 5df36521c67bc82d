package com.oracle.pic.kiev.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.oracle.bmc.auth.SimpleAuthenticationDetailsProvider;
import com.oracle.pic.kiev.BucketDescription;
import com.oracle.pic.kiev.DataType;
import com.oracle.pic.kiev.api.requests.DescribeBucketRequest;
import com.oracle.pic.kiev.model.BucketDescriptionConvert;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.util.concurrent.atomic.AtomicReference;

import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;
import org.junit.Test;

/**
 * Describes a bucket through the frontend client against a stand-in frontend endpoint on
 * localhost, then turns the reply into the library's bucket description.
 */
public class FrontendClientTest {
    private static final String BUCKET_JSON = "{\"id\":7,\"name\":\"Orders\",\"comments\":\"orders\","
            + "\"columns\":[{\"columnName\":\"Id\",\"columnType\":\"HASH\",\"dataType\":\"STRING\",\"maxLength\":64,\"nullable\":false},"
            + "{\"columnName\":\"Total\",\"columnType\":\"VALUE\",\"dataType\":\"INT8\",\"nullable\":true}],"
            + "\"indices\":[{\"id\":3,\"name\":\"ByTotal\",\"columnNames\":[\"Total\"],\"isUnique\":false}],"
            + "\"minAgeAllowedToGcSeconds\":7200}";

    @Test
    public void describeBucket() throws Exception {
        AtomicReference<String> seen = new AtomicReference<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            seen.set(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                    + exchange.getRequestHeaders().getFirst("Authorization"));
            byte[] bytes = BUCKET_JSON.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.getResponseHeaders().add("opc-request-id", "fe-1");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        try {
            StringWriter pem = new StringWriter();
            try (PemWriter writer = new PemWriter(pem)) {
                writer.writeObject(new PemObject("PRIVATE KEY",
                        KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate().getEncoded()));
            }
            SimpleAuthenticationDetailsProvider auth = SimpleAuthenticationDetailsProvider.builder()
                    .tenantId("ocid1.tenancy.oc1..t").userId("ocid1.user.oc1..u").fingerprint("aa:bb")
                    .privateKeySupplier(() -> new ByteArrayInputStream(pem.toString().getBytes(StandardCharsets.UTF_8)))
                    .build();
            FrontendClient client = new FrontendClient(auth);
            client.setEndpoint("http://localhost:" + server.getAddress().getPort());

            com.oracle.pic.kiev.api.responses.DescribeBucketResponse response = client.describeBucket(
                    DescribeBucketRequest.builder().compartmentId("c1").storeName("s1").bucket("Orders").build());
            BucketDescription bd = BucketDescriptionConvert.fromModel(response.getBucketDescription());

            assertTrue(seen.get(), seen.get().startsWith("GET /20170601/dataStore/c1/s1/buckets/Orders Signature "));
            assertEquals("fe-1", response.getOpcRequestId());
            assertEquals(7, bd.getBucketID());
            assertEquals(7200, bd.getMinAgeAllowedGcInSeconds());
            assertEquals(DataType.STRING, bd.getRowDescription().getDescription("id").getDataType());
            assertFalse(bd.getIndex("ByTotal").isUnique());
            assertEquals(3, bd.getIndex("bytotal").getIndexID());
        } finally {
            server.stop(0);
        }
    }
}
