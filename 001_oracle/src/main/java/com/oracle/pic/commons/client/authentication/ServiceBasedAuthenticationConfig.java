/*
 * Configures a JAX-RS client to sign each outgoing request as a service principal. configure
 * builds an authentication client from certificate, key and intermediate-certificate files plus
 * optional trust-root and metadata settings, then registers a ServiceAuthClientFilter that signs
 * request headers through that client.
 */
package com.oracle.pic.commons.client.authentication;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.oracle.pic.commons.ssl.DynamicSslContextProviderConfig;
import com.oracle.pic.identity.authentication.AuthServiceAuthenticationClient;
import com.oracle.pic.identity.authentication.ServiceAuthenticationClient;

import java.util.List;

import javax.ws.rs.client.Client;

import lombok.NonNull;

@lombok.Builder(builderClassName = "Builder")
@JsonDeserialize(builder = ServiceBasedAuthenticationConfig.Builder.class)
public class ServiceBasedAuthenticationConfig implements ClientAuthenticationConfig {
    @JsonProperty
    @NonNull
    String authEndpoint;

    @JsonProperty
    @NonNull
    String authTenantId;

    @JsonProperty
    @NonNull
    String certificatePath;

    @JsonProperty
    @NonNull
    String privateKeyPath;

    /**
     * Unlike the other path fields this one is optional, so it may reach the certificate supplier
     * as null.
     */
    @JsonProperty
    String privateKeyPassphrasePath;

    @JsonProperty
    @NonNull
    String intermediateCertificatePath;

    /**
     * The list of additional headers that should be signed. (The default set of headers that are signed are:
     * Host, Date, Content-Type, Content-Length, opc-obo-token). If a particular header is not set in the actual
     * request, then, that header won't be signed.
     */
    @JsonProperty
    List<String> signedHeaders;

    /**
     * This is forwarded as the trust root configuration and may be null when omitted.
     */
    @JsonProperty
    DynamicSslContextProviderConfig dynamicSslContextProviderConfig;

    /**
     * teamName, globalBusinessUnit and applicationName are optional and passed unchanged to the
     * client builder.
     */
    @JsonProperty
    String teamName;

    @JsonProperty
    String globalBusinessUnit;

    @JsonProperty
    String applicationName;

    @Override
    public void configure(Client client) {
        final X509CertificateChainSupplierImpl x509CertificateChainSupplier =
                new X509CertificateChainSupplierImpl(
                        certificatePath, privateKeyPath, privateKeyPassphrasePath, intermediateCertificatePath);
        ServiceAuthenticationClient serviceAuthenticationClient = AuthServiceAuthenticationClient.builder()
                .authServiceEndpoint(authEndpoint)
                .certificateSupplier(x509CertificateChainSupplier)
                .trustRootConfig(dynamicSslContextProviderConfig)
                .teamName(teamName)
                .globalBusinessUnit(globalBusinessUnit)
                .applicationName(applicationName)
                .build();
        // If signedHeaders is null or empty, the filter signs only host, date, content-type,
        // content-length and opc-obo-token; extra names are lowercased, and null or empty ones are
        // skipped.
        client.register(new ServiceAuthClientFilter(serviceAuthenticationClient, signedHeaders));
    }

    /**
     * With an empty prefix, JSON keys bind directly to the builder's field-named methods.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {

    }
}
