// Stand-in for the cloud SDK 1.x com.oracle.bmc.auth.S2SAuthenticationDetailsProvider: service-to-service token from a leaf certificate via X.509 federation.
package com.oracle.bmc.auth;

import com.oracle.bmc.http.ClientConfigurator;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;

public class S2SAuthenticationDetailsProvider extends X509FederationProvider {
    private final String federationEndpoint;
    private final String tenancyId;
    private final X509CertificateSupplier leafCertificateSupplier;
    private final Set<X509CertificateSupplier> intermediateCertificateSuppliers;

    S2SAuthenticationDetailsProvider(S2SAuthenticationDetailsProviderBuilder b) {
        super(b.federationClientConfigurator);
        this.federationEndpoint = Objects.requireNonNull(b.federationEndpoint, "federationEndpoint");
        this.tenancyId = Objects.requireNonNull(b.tenancyId, "tenancyId");
        this.leafCertificateSupplier = Objects.requireNonNull(b.leafCertificateSupplier, "leafCertificateSupplier");
        this.intermediateCertificateSuppliers = b.intermediateCertificateSuppliers == null
                ? Collections.emptySet() : b.intermediateCertificateSuppliers;
    }

    public static S2SAuthenticationDetailsProviderBuilder builder() {
        return new S2SAuthenticationDetailsProviderBuilder();
    }

    @Override protected String federationEndpoint() { return federationEndpoint; }

    @Override protected String tenancyId() { return tenancyId; }

    @Override protected X509CertificateSupplier leafSupplier() { return leafCertificateSupplier; }

    @Override protected Collection<X509CertificateSupplier> intermediateSuppliers() { return intermediateCertificateSuppliers; }

    public static class S2SAuthenticationDetailsProviderBuilder {
        private String federationEndpoint;
        private String tenancyId;
        private X509CertificateSupplier leafCertificateSupplier;
        private Set<X509CertificateSupplier> intermediateCertificateSuppliers;
        private ClientConfigurator federationClientConfigurator;

        public S2SAuthenticationDetailsProviderBuilder federationEndpoint(String v) { this.federationEndpoint = v; return this; }

        public S2SAuthenticationDetailsProviderBuilder tenancyId(String v) { this.tenancyId = v; return this; }

        public S2SAuthenticationDetailsProviderBuilder leafCertificateSupplier(X509CertificateSupplier v) {
            this.leafCertificateSupplier = v;
            return this;
        }

        public S2SAuthenticationDetailsProviderBuilder intermediateCertificateSuppliers(Set<X509CertificateSupplier> v) {
            this.intermediateCertificateSuppliers = v;
            return this;
        }

        public S2SAuthenticationDetailsProviderBuilder federationClientConfigurator(ClientConfigurator v) {
            this.federationClientConfigurator = v;
            return this;
        }

        public S2SAuthenticationDetailsProvider build() {
            return new S2SAuthenticationDetailsProvider(this);
        }
    }
}
