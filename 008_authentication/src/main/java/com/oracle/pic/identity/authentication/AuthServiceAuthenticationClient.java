/*
 * Produces signed request headers and on-behalf-of tokens for a service that authenticates with
 * its own certificate. The builder creates one SessionKeySupplier and hands the same instance to
 * both the X509FederationClient and this client. The supplier that signs each request is therefore
 * the one the federation client was given when it obtains the token. Each signing call asks the
 * federation client for the current token, then signs with a new RequestSignerImpl. No state is
 * kept between calls apart from the two collaborators.
 */
package com.oracle.pic.identity.authentication;

import com.oracle.pic.commons.ssl.DynamicSslContextProviderConfig;
import com.oracle.pic.identity.authentication.error.AuthServerUnavailableException;
import com.oracle.pic.identity.authentication.key.SessionKeySupplier;
import com.oracle.pic.identity.authentication.key.X509CertificateChainReloader;
import com.oracle.pic.identity.authentication.key.X509CertificateChainSupplier;
import com.oracle.pic.identity.authentication.signedRequest.RequestSignerImpl;

import java.net.URI;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import lombok.NonNull;

/**
 * Authenticates a service's calls with its X.509 certificate: the certificate is federated into a
 * session token at the identity service, and requests are signed with the session key under the
 * key id "ST$" + token.
 */
public class AuthServiceAuthenticationClient implements ServiceAuthenticationClient {

    private final X509FederationClient federationClient;
    private final SessionKeySupplier sessionKeySupplier;

    AuthServiceAuthenticationClient(X509FederationClient federationClient, SessionKeySupplier sessionKeySupplier) {
        this.federationClient = federationClient;
        this.sessionKeySupplier = sessionKeySupplier;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Nonnull
    @Override
    public Map<String, String> getSignedRequestHeaders(@Nonnull String method, @Nonnull URI uri,
            @Nonnull Map<String, List<String>> headers, byte[] body) throws AuthServerUnavailableException {
        // The token is fetched from the federation client on every call; this class keeps no copy
        // of it.
        String keyId = "ST$" + federationClient.getSecurityToken();
        // A fresh signer is made for each call over the shared session key supplier, and its
        // result is returned as it is.
        return new RequestSignerImpl(sessionKeySupplier).signRequest(keyId, uri, method, headers, body);
    }

    @Override
    public String getOnBehalfOfToken(@Nonnull Principal userPrincipal, Principal servicePrincipal,
            @Nonnull String targetServiceName) throws AuthServerUnavailableException {
        // The last argument is always null here; servicePrincipal carries no @Nonnull mark and is
        // passed on as given.
        return federationClient.getOboToken(userPrincipal, servicePrincipal, targetServiceName, null);
    }

    /**
     * Builds the client; the endpoint and certificate supplier are required.
     */
    public static class Builder {
        private String authServiceEndpoint;
        private X509CertificateChainSupplier certificateSupplier;
        private DynamicSslContextProviderConfig trustRootConfig;
        /**
         * The three identification strings start as "unknown" and go to the federation builder as
         * they stand.
         */
        private String teamName = "unknown";
        private String globalBusinessUnit = "unknown";
        private String applicationName = "unknown";

        public Builder authServiceEndpoint(String authServiceEndpoint) {
            this.authServiceEndpoint = authServiceEndpoint;
            return this;
        }

        public Builder certificateSupplier(X509CertificateChainSupplier certificateSupplier) {
            this.certificateSupplier = certificateSupplier;
            return this;
        }

        public Builder trustRootConfig(DynamicSslContextProviderConfig trustRootConfig) {
            this.trustRootConfig = trustRootConfig;
            return this;
        }

        /**
         * A null argument is ignored and keeps the current value, here and in the two setters
         * below. For example, teamName("a") followed by teamName(null) leaves "a".
         */
        public Builder teamName(String teamName) {
            if (teamName != null) {
                this.teamName = teamName;
            }
            return this;
        }

        public Builder globalBusinessUnit(String globalBusinessUnit) {
            if (globalBusinessUnit != null) {
                this.globalBusinessUnit = globalBusinessUnit;
            }
            return this;
        }

        public Builder applicationName(String applicationName) {
            if (applicationName != null) {
                this.applicationName = applicationName;
            }
            return this;
        }

        public AuthServiceAuthenticationClient build() {
            // One key supplier per build. It goes to the federation builder here and to the
            // client's constructor below, so signing and token requests use the same supplier.
            SessionKeySupplier sessionKeys = new SessionKeySupplier();
            X509FederationClient.Builder federation = X509FederationClient.builder()
                    .authServiceEndpoint(authServiceEndpoint)
                    .x509CertificateChainSupplier(certificateSupplier)
                    .sessionKeySupplier(sessionKeys)
                    .teamName(teamName)
                    .globalBusinessUnit(globalBusinessUnit)
                    .applicationName(applicationName)
                    .withNoAuthMetrics();
            // A certificate supplier that is also an X509CertificateChainReloader is passed a
            // second time, as the chain reloader; any other supplier is passed only as the
            // supplier.
            if (certificateSupplier instanceof X509CertificateChainReloader) {
                federation.x509CertificateChainReloader((X509CertificateChainReloader) certificateSupplier);
            }
            // Optional: when no trust root config is given, nothing is set on the federation
            // builder for it.
            if (trustRootConfig != null) {
                federation.trustRootConfig(trustRootConfig);
            }
            // No field is checked here. Every build call makes a new key supplier and a new
            // federation client, so clients from one builder share neither.
            return new AuthServiceAuthenticationClient(federation.build(), sessionKeys);
        }
    }
}
