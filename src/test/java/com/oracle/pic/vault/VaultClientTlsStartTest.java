package com.oracle.pic.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.oracle.pic.commons.client.http.auth.TlsConfig;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The vault client given a TlsConfig (its CA bundle is read through 003 X509CertReader) started as the README says
 * for JDK 17: {@code java --add-exports java.base/sun.security.x509=ALL-UNNAMED -cp … MAIN}; it logs in (PKI) and
 * reads a secret from a vault stand-in on localhost.
 */
public class VaultClientTlsStartTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The child program: VAULT_ENDPOINT CA_PEM, prints the secret's data. */
    public static void main(String[] args) {
        TlsConfig tls = TlsConfig.builder().caBundle(args[1]).build();
        System.out.println("DATA " + new VaultClient(args[0], tls).getSecret("secret/app/db").getData());
    }

    @Test
    public void vaultClientWithCaBundleRunsWithTheReadmeStart() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        X500Name ca = new X500Name("CN=vault-ca");
        byte[] cert = new JcaX509v3CertificateBuilder(ca, BigInteger.ONE, new Date(),
                new Date(System.currentTimeMillis() + 86_400_000L), ca, pair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())).getEncoded();
        File caPem = tmp.newFile("ca.pem");
        Files.writeString(caPem.toPath(), "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(cert) + "\n-----END CERTIFICATE-----\n");
        HttpServer vault = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        vault.createContext("/v1/", ex -> {
            String path = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
            String body = path.equals("POST /v1/auth/pki/login")
                    ? "{\"auth\":{\"client_token\":\"t-1\",\"lease_duration\":3600}}"
                    : path.equals("GET /v1/secret/app/db") && "t-1".equals(ex.getRequestHeaders().getFirst("X-Vault-Token"))
                    ? "{\"request_id\":\"r1\",\"lease_duration\":60,\"data\":{\"password\":\"s3cret\"}}" : null;
            byte[] out = (body == null ? "{\"errors\":[]}" : body).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/json");
            ex.sendResponseHeaders(body == null ? 404 : 200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        vault.start();
        try {
            File output = tmp.newFile("run.out");
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "--add-exports", "java.base/sun.security.x509=ALL-UNNAMED", "-cp", System.getProperty("java.class.path"),
                    VaultClientTlsStartTest.class.getName(), "http://127.0.0.1:" + vault.getAddress().getPort() + "/v1",
                    caPem.getPath()).redirectErrorStream(true).redirectOutput(output).start();
            assertTrue(p.waitFor(60, TimeUnit.SECONDS));
            String out = Files.readString(output.toPath());
            assertEquals(out, 0, p.exitValue());
            assertTrue(out, List.of(out.split("\n")).contains("DATA {password=s3cret}"));
        } finally {
            vault.stop(0);
        }
    }
}
