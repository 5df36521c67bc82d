// Stand-in for a cloud host's instance metadata service (GET <host>/opc/v2/identity/cert.pem|key.pem|intermediate.pem,
// instance/region, instance/regionInfo/, instance/) and for the identity federation endpoint (POST <host>/v1/x509)
// that turns the instance certificate into a session token: a plain HTTP server on localhost. The host it describes
// comes from its arguments; the instance certificate (subject opc-tenant:TENANCY) and its issuer are made at start.
package standin.metadata;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.oracle.bmc.Region;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Usage: {@code java standin.metadata.InstanceMetadataStandIn PORT REGION AVAILABILITY_DOMAIN FAULT_DOMAIN
 * DISPLAY_NAME TENANCY} (port 0 picks a free one; REGION a region id of the SDK's registry, e.g. us-phoenix-1).
 * Metadata is at {@link #metadataUrl()}, the federation endpoint at {@link #federationEndpoint()}.
 */
public class InstanceMetadataStandIn implements Closeable {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final HttpServer server;
    private final Map<String, String> answers = new HashMap<>();
    private final X509Certificate intermediate;

    public InstanceMetadataStandIn(int port, String region, String availabilityDomain, String faultDomain,
            String displayName, String tenancy) throws IOException, GeneralSecurityException {
        Region r = Region.fromRegionId(region);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair issuerKeys = generator.generateKeyPair();
        KeyPair keys = generator.generateKeyPair();
        X500Name issuer = new X500Name("CN=instance-intermediate");
        intermediate = certificate(issuer, issuer, issuerKeys.getPublic(), issuerKeys.getPrivate());
        X509Certificate leaf = certificate(new X500Name("CN=" + displayName + ",OU=opc-tenant:" + tenancy), issuer,
                keys.getPublic(), issuerKeys.getPrivate());
        answers.put("identity/cert.pem", pem("CERTIFICATE", leaf.getEncoded()));
        answers.put("identity/key.pem", pem("PRIVATE KEY", keys.getPrivate().getEncoded()));
        answers.put("identity/intermediate.pem", pem("CERTIFICATE", intermediate.getEncoded()));
        answers.put("instance/region", r.getRegionId());
        ObjectNode info = MAPPER.createObjectNode().put("realmKey", r.getRealm().getRealmId())
                .put("realmDomainComponent", r.getRealm().getSecondLevelDomain())
                .put("regionKey", r.getRegionCode().toUpperCase(Locale.ROOT)).put("regionIdentifier", r.getRegionId());
        answers.put("instance/regionInfo/", MAPPER.writeValueAsString(info));
        // The instance document carries only these four fields, while the real service's also
        // holds the instance's id, compartment, shape and more, so code reading those fields gets
        // nothing here.
        ObjectNode instance = MAPPER.createObjectNode().put("region", r.getRegionId())
                .put("availabilityDomain", availabilityDomain).put("faultDomain", faultDomain).put("displayName", displayName);
        answers.put("instance/", MAPPER.writeValueAsString(instance));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/opc/v2/", this::metadata);
        server.createContext("/v1/x509", this::federate);
        server.start();
    }

    /** The metadata base URL to give as -Doci.metadata.url, e.g. http://127.0.0.1:8089/opc/v2/ */
    public String metadataUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/opc/v2/";
    }

    /** The federation endpoint to give as -Doci.federation.endpoint, e.g. http://127.0.0.1:8089 */
    public String federationEndpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** GET of a metadata path; the service asks for the header "Authorization: Bearer Oracle". */
    private void metadata(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/opc/v2/".length());
        if (!"Bearer Oracle".equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            answer(exchange, 401, "Authorization: Bearer Oracle is required");
        } else if (!"GET".equals(exchange.getRequestMethod()) || !answers.containsKey(path)) {
            answer(exchange, 404, exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
        } else {
            answer(exchange, 200, answers.get(path));
        }
    }

    /** POST {certificate, publicKey, intermediateCertificates}: a certificate this host's issuer signed gets a token. */
    private void federate(HttpExchange exchange) throws IOException {
        try {
            JsonNode request = MAPPER.readTree(exchange.getRequestBody());
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                    new ByteArrayInputStream(Base64.getDecoder().decode(request.path("certificate").asText())));
            // Only the certificate's signature against this host's issuer is checked; cert.verify
            // does not look at validity dates, and the request itself need not be signed with the
            // instance key, as the real endpoint requires.
            cert.verify(intermediate.getPublicKey());
            if (!request.hasNonNull("publicKey")) {
                throw new GeneralSecurityException("publicKey is required");
            }
            // The token is a random UUID rather than the signed JWT the real service issues, so
            // code that decodes the token's claims finds none here.
            answer(exchange, 200, MAPPER.writeValueAsString(MAPPER.createObjectNode().put("token", UUID.randomUUID().toString())));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            answer(exchange, 401, MAPPER.writeValueAsString(MAPPER.createObjectNode().put("code", "NotAuthenticated")
                    .put("message", String.valueOf(e.getMessage()))));
        }
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static X509Certificate certificate(X500Name subject, X500Name issuer, PublicKey key, PrivateKey issuerKey)
            throws IOException, GeneralSecurityException {
        try {
            byte[] der = new JcaX509v3CertificateBuilder(issuer, BigInteger.valueOf(System.nanoTime()), new Date(),
                    new Date(System.currentTimeMillis() + 86_400_000L), subject, key)
                    .build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)).getEncoded();
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
        } catch (OperatorCreationException e) {
            throw new GeneralSecurityException(e);
        }
    }

    private static String pem(String type, byte[] der) {
        return "-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(der)
                + "\n-----END " + type + "-----\n";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException, GeneralSecurityException {
        if (args.length != 6) {
            System.err.println("usage: InstanceMetadataStandIn PORT REGION AVAILABILITY_DOMAIN FAULT_DOMAIN DISPLAY_NAME TENANCY");
            System.exit(2);
        }
        InstanceMetadataStandIn standIn = new InstanceMetadataStandIn(Integer.parseInt(args[0]), args[1], args[2], args[3],
                args[4], args[5]);
        System.out.println("instance metadata stand-in listening on " + standIn.metadataUrl()
                + ", federation endpoint " + standIn.federationEndpoint());
    }
}
