// Part of the stand-in for the cloud SDK 1.x auth package: exchanges an X.509 leaf certificate for a session token
// at the identity federation endpoint (POST {endpoint}/v1/x509), signing with the leaf key; base of the
// instance-principals and service-to-service providers.
package com.oracle.bmc.auth;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.oracle.bmc.http.ClientConfigurator;
import com.oracle.bmc.http.signing.DefaultRequestSigner;
import com.oracle.bmc.http.signing.SigningStrategy;
import com.oracle.bmc.model.BmcException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

abstract class X509FederationProvider implements BasicAuthenticationDetailsProvider,
        RefreshableOnNotAuthenticatedProvider<String> {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final ClientConfigurator federationClientConfigurator;
    private volatile String token;
    private volatile KeyPair sessionKeyPair;

    X509FederationProvider(ClientConfigurator federationClientConfigurator) {
        this.federationClientConfigurator = federationClientConfigurator;
    }

    protected abstract String federationEndpoint();

    protected abstract String tenancyId();

    protected abstract X509CertificateSupplier leafSupplier();

    protected abstract Collection<X509CertificateSupplier> intermediateSuppliers();

    @Override
    public String getKeyId() {
        // A token, once held, is reused until refresh() is called again, and its expiry is never
        // checked, unlike the SDK's X509 federation client, which fetches a new token when the
        // held one has expired.
        if (token == null) {
            refresh();
        }
        return "ST$" + token;
    }

    @Override
    public InputStream getPrivateKey() {
        if (sessionKeyPair == null) {
            refresh();
        }
        return new ByteArrayInputStream(toPem("PRIVATE KEY", sessionKeyPair.getPrivate().getEncoded()));
    }

    @Override
    public String getPassPhrase() {
        return null;
    }

    @Override
    public char[] getPassphraseCharacters() {
        return null;
    }

    /** Makes a new session key pair and fetches a new token for it. */
    @Override
    public synchronized String refresh() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair keyPair = generator.generateKeyPair();
            X509Certificate leaf = leafSupplier().getCertificateAndKeyPair().getCertificate();
            PrivateKey leafKey = leafSupplier().getCertificateAndKeyPair().getPrivateKey();

            ObjectNode body = MAPPER.createObjectNode();
            body.put("certificate", Base64.getEncoder().encodeToString(leaf.getEncoded()));
            body.put("publicKey", Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()));
            ArrayNode intermediates = body.putArray("intermediateCertificates");
            for (X509CertificateSupplier s : intermediateSuppliers()) {
                intermediates.add(Base64.getEncoder().encodeToString(s.getCertificateAndKeyPair().getCertificate().getEncoded()));
            }
            String json = MAPPER.writeValueAsString(body);
            URI uri = URI.create(federationEndpoint().replaceAll("/+$", "") + "/v1/x509");

            String leafKeyId = tenancyId() + "/fed-x509/" + fingerprint(leaf);
            byte[] leafPem = toPem("PRIVATE KEY", leafKey.getEncoded());
            BasicAuthenticationDetailsProvider leafProvider = new BasicAuthenticationDetailsProvider() {
                @Override public String getKeyId() { return leafKeyId; }

                @Override public InputStream getPrivateKey() { return new ByteArrayInputStream(leafPem); }

                @Override public String getPassPhrase() { return null; }
            };
            Map<String, List<String>> headers = new HashMap<>();
            headers.put("content-type", List.of(MediaType.APPLICATION_JSON));
            Map<String, String> signed = new DefaultRequestSigner(leafProvider, SigningStrategy.STANDARD)
                    .signRequest(uri, "post", headers, json);

            ClientBuilder builder = ClientBuilder.newBuilder();
            if (federationClientConfigurator != null) {
                federationClientConfigurator.customizeBuilder(builder);
            }
            Client client = builder.build();
            try {
                if (federationClientConfigurator != null) {
                    federationClientConfigurator.customizeClient(client);
                }
                Invocation.Builder ib = client.target(uri).request(MediaType.APPLICATION_JSON);
                for (Map.Entry<String, String> h : signed.entrySet()) {
                    if (!h.getKey().equals("content-length") && !h.getKey().equals("host")) {
                        ib.header(h.getKey(), h.getValue());
                    }
                }
                Response response = ib.post(Entity.entity(json, MediaType.APPLICATION_JSON));
                String text = response.readEntity(String.class);
                if (response.getStatus() != 200) {
                    throw new BmcException(response.getStatus(), "FederationFailed",
                            "Federation endpoint " + uri + " answered: " + text, response.getHeaderString("opc-request-id"));
                }
                JsonNode node = MAPPER.readTree(text);
                if (!node.hasNonNull("token")) {
                    throw new IllegalStateException("Federation response has no token");
                }
                this.sessionKeyPair = keyPair;
                this.token = node.get("token").asText();
                return token;
            } finally {
                client.close();
            }
        } catch (GeneralSecurityException | java.io.IOException e) {
            throw new IllegalStateException("Could not get a security token", e);
        }
    }

    static String fingerprint(X509Certificate cert) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(cert.getEncoded());
        List<String> parts = new ArrayList<>();
        for (byte b : digest) {
            parts.add(String.format("%02X", b));
        }
        return String.join(":", parts);
    }

    static byte[] toPem(String type, byte[] der) {
        String b64 = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(der);
        return ("-----BEGIN " + type + "-----\n" + b64 + "\n-----END " + type + "-----\n").getBytes(StandardCharsets.US_ASCII);
    }
}
