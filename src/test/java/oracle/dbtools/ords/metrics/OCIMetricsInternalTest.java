package oracle.dbtools.ords.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;

/**
 * Internal mode (-P/-F) as OrdsMetrics starts it, through OCIMetrics.initInternalMetrics: the instance-principal
 * provider, the region registry and the reporter's placement all read the instance metadata endpoint that
 * -Doci.metadata.url names (a stand-in on localhost here), never the link-local address.
 */
public class OCIMetricsInternalTest {

    @Test
    public void internalMetricsReadInstanceMetadataFromTheSetting() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String subject = "CN=ords-7,OU=opc-tenant:ocid1.tenancy.oc1..ords";
        byte[] cert = new JcaX509v3CertificateBuilder(new X500Name(subject), BigInteger.ONE, new Date(),
                new Date(System.currentTimeMillis() + 86_400_000L), new X500Name(subject), pair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())).getEncoded();
        Map<String, String> answers = Map.of(
                "identity/cert.pem", pem("CERTIFICATE", cert),
                "identity/intermediate.pem", pem("CERTIFICATE", cert),
                "identity/key.pem", pem("PRIVATE KEY", pair.getPrivate().getEncoded()),
                "instance/region", "us-phoenix-1",
                "instance/regionInfo/", "{\"realmKey\":\"oc1\",\"realmDomainComponent\":\"oraclecloud.com\","
                        + "\"regionKey\":\"PHX\",\"regionIdentifier\":\"us-phoenix-1\"}",
                "instance/", "{\"region\":\"us-phoenix-1\",\"availabilityDomain\":\"Uocm:PHX-AD-1\","
                        + "\"faultDomain\":\"FAULT-DOMAIN-2\",\"displayName\":\"ords-7\"}");
        List<String> asked = new CopyOnWriteArrayList<>();
        HttpServer metadata = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        metadata.createContext("/opc/v2/", ex -> {
            String path = ex.getRequestURI().getPath().substring("/opc/v2/".length());
            asked.add(path + " " + ex.getRequestHeaders().getFirst("Authorization"));
            byte[] body = answers.getOrDefault(path, "").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(answers.containsKey(path) ? 200 : 404, body.length == 0 ? -1 : body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
        metadata.start();
        System.setProperty("oci.metadata.url", "http://127.0.0.1:" + metadata.getAddress().getPort() + "/opc/v2");
        try {
            OCIMetrics.initInternalMetrics("ords", "ords-fleet", "ords-host");
            OCIMetrics.shutdown();
            assertTrue(asked.toString(), asked.contains("instance/regionInfo/ Bearer Oracle"));
            assertEquals(asked.toString(), "instance/ Bearer Oracle", asked.get(asked.size() - 1));
        } finally {
            System.clearProperty("oci.metadata.url");
            metadata.stop(0);
        }
    }

    private static String pem(String type, byte[] der) {
        return "-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(der)
                + "\n-----END " + type + "-----\n";
    }
}
