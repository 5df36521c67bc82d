package com.oracle.pic.kiev.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.oracle.bmc.auth.SimpleAuthenticationDetailsProvider;
import com.oracle.pic.kiev.BucketDescription;
import com.oracle.pic.kiev.DataType;
import com.oracle.pic.kiev.api.model.GetStreamRecordsResult20190913;
import com.oracle.pic.kiev.api.model.Record;
import com.oracle.pic.kiev.api.requests.DescribeBucketRequest;
import com.oracle.pic.kiev.api.requests.GetStreamRecords20190913Request;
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
 * localhost, then turns the reply into the library's bucket description; reads a data store's
 * stream records through the streams client.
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
        HttpServer server = serve(BUCKET_JSON, seen);
        try {
            FrontendClient client = new FrontendClient(auth());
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

    @Test
    public void getStreamRecordsReturnsTheRecordsOfTheReply() throws Exception {
        AtomicReference<String> seen = new AtomicReference<>();
        HttpServer server = serve("{\"nextCursor\":\"cur2\",\"secondsFromTip\":0,\"records\":["
                + "{\"commitId\":41,\"timestamp\":\"2019-09-13T10:00:00.000Z\",\"bucket\":\"Orders\",\"isDelete\":false,"
                + "\"columnValues\":{\"Id\":{\"dataType\":\"STRING\",\"stringValue\":\"o-1\"}}},"
                + "{\"commitId\":42,\"timestamp\":\"2019-09-13T10:00:01.000Z\",\"bucket\":\"Orders\",\"isDelete\":true,"
                + "\"columnValues\":{\"Id\":{\"dataType\":\"STRING\",\"stringValue\":\"o-0\"}}}]}", seen);
        try (StreamsClient client = new StreamsClient(auth())) {
            client.setEndpoint("http://localhost:" + server.getAddress().getPort());
            GetStreamRecordsResult20190913 result = client.getStreamRecords20190913(GetStreamRecords20190913Request.builder()
                    .compartmentId("c1").storeName("s1").cursor("cur1").limit(10).build()).getGetStreamRecordsResult20190913();

            assertTrue(seen.get(), seen.get().startsWith("GET /20190913/dataStore/c1/s1/streams/records/cur1 Signature "));
            assertEquals("cur2", result.getNextCursor());
            assertEquals(2, result.getRecords().size());
            Record deleted = result.getRecords().get(1);
            assertEquals(Long.valueOf(42), deleted.getCommitId());
            assertTrue(deleted.getIsDelete());
            assertEquals("o-0", deleted.getColumnValues().get("Id").getStringValue());
            assertEquals(1568368801000L, deleted.getTimestamp().getTime());
        } finally {
            server.stop(0);
        }
    }

    private static HttpServer serve(String json, AtomicReference<String> seen) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            seen.set(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                    + exchange.getRequestHeaders().getFirst("Authorization"));
            byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.getResponseHeaders().add("opc-request-id", "fe-1");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }

    private static SimpleAuthenticationDetailsProvider auth() throws Exception {
        StringWriter pem = new StringWriter();
        try (PemWriter writer = new PemWriter(pem)) {
            writer.writeObject(new PemObject("PRIVATE KEY",
                    KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate().getEncoded()));
        }
        return SimpleAuthenticationDetailsProvider.builder()
                .tenantId("ocid1.tenancy.oc1..t").userId("ocid1.user.oc1..u").fingerprint("aa:bb")
                .privateKeySupplier(() -> new ByteArrayInputStream(pem.toString().getBytes(StandardCharsets.UTF_8)))
                .build();
    }
}
