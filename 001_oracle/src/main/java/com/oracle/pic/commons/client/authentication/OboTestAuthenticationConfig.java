/*
 * Gets an on-behalf-of token for a test user and attaches it to a JAX-RS client; all the work
 * happens in configure. It builds a service-principal authentication client from certificate and
 * key files. It signs a GET request to a placeholder URI with the user's private key, and runs
 * those headers through an authenticator client to find the user's principal. It then asks the
 * service client for a token for targetServiceName on behalf of that principal. Instances come
 * from the Lombok builder, which Jackson also uses, and every field is required by @NonNull.
 */
package com.oracle.pic.commons.client.authentication;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.oracle.pic.commons.configuration.exception.ConfigurationException;
import com.oracle.pic.identity.authentication.AuthServiceAuthenticationClient;
import com.oracle.pic.identity.authentication.AuthenticationClient;
import com.oracle.pic.identity.authentication.AuthenticatorClient;
import com.oracle.pic.identity.authentication.Principal;
import com.oracle.pic.identity.authentication.SecurityContext;
import com.oracle.pic.identity.authentication.ServiceAuthenticationClient;
import com.oracle.pic.identity.authentication.SignedRequestAuthenticationClient;
import com.oracle.pic.identity.authentication.error.AuthServerException;
import com.oracle.pic.identity.authentication.key.PEMFileRSAPrivateKeySupplier;

import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.ws.rs.client.Client;

import lombok.NonNull;

/**
 * An {@link ClientAuthenticationConfig} which is intended to be used for testing, and uses the auth service to generate
 * a token to the specified target service on behalf of the user identified by the configuration.
 */
@lombok.Builder(builderClassName = "Builder")
@JsonDeserialize(builder = OboTestAuthenticationConfig.Builder.class)
public class OboTestAuthenticationConfig implements ClientAuthenticationConfig {

    @JsonProperty
    @NonNull
    String authEndpoint;

    @JsonProperty
    @NonNull
    String userTenantId;

    @JsonProperty
    @NonNull
    String userOcid;

    @JsonProperty
    @NonNull
    String userFingerprint;

    @JsonProperty
    @NonNull
    String userPrivateKeyPath;

    @JsonProperty
    @NonNull
    String servicePrincipalCertificatePath;

    @JsonProperty
    @NonNull
    String servicePrincipalPrivateKeyPath;

    @JsonProperty
    @NonNull
    String servicePrincipalIntermediateCertificatePath;

    @JsonProperty
    @NonNull
    String serviceTenantId;

    @JsonProperty
    @NonNull
    String targetServiceName;

    @Override
    public void configure(Client client) {

        // The null argument is the passphrase slot, so the service key is loaded with no
        // passphrase, unlike ServiceBasedAuthenticationConfig.
        final X509CertificateChainSupplierImpl servicePrincipalX509CertificateChainSupplier =
                new X509CertificateChainSupplierImpl(
                        servicePrincipalCertificatePath,
                        servicePrincipalPrivateKeyPath,
                        null,
                        servicePrincipalIntermediateCertificatePath
                );
        // One instance serves two roles: it backs the authenticator below and later issues the
        // token and feeds the attached filter.
        ServiceAuthenticationClient serviceAuthenticationClient = AuthServiceAuthenticationClient.builder()
                .authServiceEndpoint(authEndpoint)
                .certificateSupplier(servicePrincipalX509CertificateChainSupplier)
                .build();

        final PEMFileRSAPrivateKeySupplier keySupplier = PEMFileRSAPrivateKeySupplier.newInstance(userPrivateKeyPath);
        final SignedRequestAuthenticationClient authenticationClient =
                new AuthenticationClient.SignedRequestBuilder(keySupplier).build();

        // This URI is only input to signing and to authenticate; both must get the same method and
        // URI for the signature to match.
        URI uri = URI.create("http://dummy.host/users");
        // The key id is tenant, user and fingerprint joined by slashes, so "t1", "u1" and "aa:bb"
        // become "t1/u1/aa:bb".
        String keyId = String.join("/", Arrays.asList(userTenantId, userOcid, userFingerprint));
        Map<String, String> headers = authenticationClient.getSignedRequestHeaders(
                keyId,
                "GET",
                uri,
                ImmutableMap.of(),
                Optional.empty()
        );
        // This adds the pseudo-header that matches the signed GET on path /users, replacing any
        // entry of the same name.
        headers.put("(request-target)", "get /users");
        // authenticate takes headers as multi-valued lists, so each single value is wrapped in a
        // one-element list.
        Map<String, List<String>> userRequestHeaders = new HashMap<>();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            userRequestHeaders.put(entry.getKey(), ImmutableList.of(entry.getValue()));
        }

        // The key service URL is the same auth endpoint the service client uses.
        AuthenticatorClient authenticatorClient = new AuthenticatorClient.Builder()
                .serviceAuthenticationClient(serviceAuthenticationClient)
                .keyServiceUrl(URI.create(authEndpoint))
                .build();

        SecurityContext context = authenticatorClient.authenticate("GET", uri, userRequestHeaders, Optional.empty());

        // This is the user on behalf of which we are impersonating.
        Principal userPrincipal = context.principal().orElseThrow(
                () -> new ConfigurationException("incorrect configuration values", null));

        // The second argument is passed as null; only the principal and target service name are
        // supplied.
        String oboToken;
        try {
            oboToken = serviceAuthenticationClient.getOnBehalfOfToken(
                    userPrincipal,
                    null,
                    targetServiceName
            );
        } catch (AuthServerException e) {
            // The checked AuthServerException is wrapped so configure needs no throws clause; a
            // failure aborts client configuration.
            throw new RuntimeException("Failed to get OBO token", e);
        }

        // The token is fetched once here, and every request through this client gets the same
        // token from the filter.
        client.register(new AttachOboTokenAuthClientFilter(serviceAuthenticationClient, oboToken));
    }

    /**
     * An empty prefix makes the builder methods match the JSON property names, such as
     * authEndpoint.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
    }
}
