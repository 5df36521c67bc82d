// Stand-in for the cloud SDK 1.x com.oracle.bmc.auth.InstancePrincipalsAuthenticationDetailsProvider: reads this host's
// certificate, key and region from the instance metadata service and federates them into a session token.
// The metadata address is a setting: system property "oci.metadata.url" or environment OCI_METADATA_URL
// (default http://localhost:8089/opc/v2/, this machine); the link-local cloud address is never used by default.
// The federation endpoint, when the builder names none, is the setting "oci.federation.endpoint" (system property)
// or OCI_FEDERATION_ENDPOINT (environment), else the region's https://auth.REGION.DOMAIN.
package com.oracle.bmc.auth;

import com.oracle.bmc.Realm;
import com.oracle.bmc.Region;
import com.oracle.bmc.http.ClientConfigurator;
import com.oracle.bmc.http.signing.internal.PEMFileRSAPrivateKeySupplier;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.util.Collection;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InstancePrincipalsAuthenticationDetailsProvider extends X509FederationProvider implements RegionProvider {
    public static final String METADATA_URL_PROPERTY = "oci.metadata.url";
    public static final String METADATA_URL_ENV = "OCI_METADATA_URL";
    public static final String FEDERATION_ENDPOINT_PROPERTY = "oci.federation.endpoint";
    public static final String FEDERATION_ENDPOINT_ENV = "OCI_FEDERATION_ENDPOINT";
    private static final String DEFAULT_METADATA_URL = "http://localhost:8089/opc/v2/";
    private static final Pattern TENANT = Pattern.compile("opc-tenant:([^,+\\s]+)");

    private final String metadataBaseUrl;
    private final String federationEndpointSetting;
    private volatile X509CertificateSupplier.CertificateAndPrivateKeyPair leaf;
    private volatile X509Certificate intermediate;
    private volatile Region region;
    private volatile String tenancyId;

    InstancePrincipalsAuthenticationDetailsProvider(InstancePrincipalsAuthenticationDetailsProviderBuilder b) {
        super(b.federationClientConfigurator);
        this.metadataBaseUrl = b.metadataBaseUrl != null ? b.metadataBaseUrl : metadataBaseUrl();
        this.federationEndpointSetting = b.federationEndpoint != null ? b.federationEndpoint
                : System.getProperty(FEDERATION_ENDPOINT_PROPERTY, System.getenv(FEDERATION_ENDPOINT_ENV));
        loadFromMetadata();
    }

    public static InstancePrincipalsAuthenticationDetailsProviderBuilder builder() {
        return new InstancePrincipalsAuthenticationDetailsProviderBuilder();
    }

    /** The base URL of the instance metadata service (ends with '/'). */
    public static String metadataBaseUrl() {
        String url = System.getProperty(METADATA_URL_PROPERTY);
        if (url == null) {
            url = System.getenv(METADATA_URL_ENV);
        }
        if (url == null) {
            url = DEFAULT_METADATA_URL;
        }
        return url.endsWith("/") ? url : url + "/";
    }

    private void loadFromMetadata() {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) cf.generateCertificate(
                    new ByteArrayInputStream(get("identity/cert.pem")));
            RSAPrivateKey key = new PEMFileRSAPrivateKeySupplier(
                    new ByteArrayInputStream(get("identity/key.pem")), null).getKey().get();
            this.intermediate = (X509Certificate) cf.generateCertificate(
                    new ByteArrayInputStream(get("identity/intermediate.pem")));
            this.leaf = new X509CertificateSupplier.CertificateAndPrivateKeyPair(cert, key);
            String regionText = new String(get("instance/region"), StandardCharsets.UTF_8).trim();
            Region r;
            try {
                r = Region.fromRegionId(regionText);
            } catch (IllegalArgumentException e) {
                r = Region.register(regionText, Realm.OC1, null);
            }
            this.region = r;
            Matcher m = TENANT.matcher(cert.getSubjectX500Principal().getName());
            if (!m.find()) {
                throw new IllegalStateException("Instance certificate has no opc-tenant in its subject");
            }
            this.tenancyId = m.group(1);
        } catch (CertificateException | IOException e) {
            throw new IllegalStateException("Could not read instance identity from " + metadataBaseUrl, e);
        }
    }

    private byte[] get(String path) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(metadataBaseUrl + path).openConnection();
        conn.setRequestProperty("Authorization", "Bearer Oracle");
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        if (conn.getResponseCode() != 200) {
            throw new IOException("Instance metadata " + path + " returned HTTP " + conn.getResponseCode());
        }
        try (InputStream in = conn.getInputStream()) {
            return in.readAllBytes();
        }
    }

    @Override
    public synchronized String refresh() {
        loadFromMetadata();
        return super.refresh();
    }

    @Override
    protected String federationEndpoint() {
        if (federationEndpointSetting != null) {
            return federationEndpointSetting;
        }
        return "https://auth." + region.getRegionId() + "." + region.getRealm().getSecondLevelDomain();
    }

    @Override protected String tenancyId() { return tenancyId; }

    @Override
    protected X509CertificateSupplier leafSupplier() {
        return fixed(leaf);
    }

    @Override
    protected Collection<X509CertificateSupplier> intermediateSuppliers() {
        return Collections.singletonList(fixed(new X509CertificateSupplier.CertificateAndPrivateKeyPair(intermediate, null)));
    }

    private static X509CertificateSupplier fixed(X509CertificateSupplier.CertificateAndPrivateKeyPair pair) {
        return new X509CertificateSupplier() {
            @Override public X509Certificate getCertificate() { return pair.getCertificate(); }

            @Override public RSAPrivateKey getPrivateKey() { return pair.getPrivateKey(); }

            @Override public CertificateAndPrivateKeyPair getCertificateAndKeyPair() { return pair; }
        };
    }

    @Override
    public Region getRegion() {
        return region;
    }

    public static class InstancePrincipalsAuthenticationDetailsProviderBuilder {
        private String metadataBaseUrl;
        private String federationEndpoint;
        private ClientConfigurator federationClientConfigurator;

        public InstancePrincipalsAuthenticationDetailsProviderBuilder metadataBaseUrl(String v) {
            this.metadataBaseUrl = v == null || v.endsWith("/") ? v : v + "/";
            return this;
        }

        public InstancePrincipalsAuthenticationDetailsProviderBuilder federationEndpoint(String v) {
            this.federationEndpoint = v;
            return this;
        }

        public InstancePrincipalsAuthenticationDetailsProviderBuilder federationClientConfigurator(ClientConfigurator v) {
            this.federationClientConfigurator = v;
            return this;
        }

        public InstancePrincipalsAuthenticationDetailsProvider build() {
            return new InstancePrincipalsAuthenticationDetailsProvider(this);
        }
    }
}
