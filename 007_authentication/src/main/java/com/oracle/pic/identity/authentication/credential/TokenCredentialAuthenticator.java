/*
 * Authenticates a caller by POSTing its AuthenticationRequest to an auth service and wrapping the
 * returned principal's tenant and subject ids in a successful SecurityContext. The target URI is
 * built once in the constructor from the given endpoint, with path /v1/authentication and query
 * mode=swift. The public constructors build a retrying HTTPS client from a retry policy and
 * trust-root config, while the package-private ones accept any HttpClient; the overloads without
 * metrics use a no-op implementation. When a ServiceAuthenticationClient is supplied, each request
 * carries signed headers computed over its JSON body; when it is null, requests go out unsigned.
 * All fields are final and set only in construction.
 */
package com.oracle.pic.identity.authentication.credential;

import com.google.api.client.http.HttpResponseException;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableMap;
import com.oracle.pic.commons.http.HttpClient;
import com.oracle.pic.commons.http.HttpRetryPolicy;
import com.oracle.pic.commons.ssl.DynamicSslContextProviderConfig;
import com.oracle.pic.identity.authentication.AuthUtils;
import com.oracle.pic.identity.authentication.Authenticator;
import com.oracle.pic.identity.authentication.Constants;
import com.oracle.pic.identity.authentication.Principal;
import com.oracle.pic.identity.authentication.PrincipalImpl;
import com.oracle.pic.identity.authentication.SecurityContext;
import com.oracle.pic.identity.authentication.SecurityContextImpl;
import com.oracle.pic.identity.authentication.ServiceAuthenticationClient;
import com.oracle.pic.identity.authentication.error.AuthServerUnavailableException;
import com.oracle.pic.identity.authentication.http.RetryableHttpsClientWithDynamicTrustStore;
import com.oracle.pic.identity.authentication.metrics.AuthMetrics;
import com.oracle.pic.identity.authentication.metrics.AuthMetricsTimer;
import com.oracle.pic.identity.authentication.metrics.NoopAuthMetricsImpl;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nonnull;

import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.utils.URIBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TokenCredentialAuthenticator implements Authenticator<AuthenticationRequest, Supplier<AuthenticationRequest>, SecurityContext> {
    private static final Logger log = LoggerFactory.getLogger(TokenCredentialAuthenticator.class);

    /**
     * These are the path segments and query parameter appended to the configured endpoint to form
     * the authentication URI.
     */
    public static final String SWIFT_CREDENTIAL_AUTH_VERSION = "v1";
    public static final String SWIFT_CREDENTIAL_AUTH_SEGMENT = "authentication";
    public static final String QUERYPARAM_MODE = "mode";
    public static final String SWIFT_QUERYPARAM_MODE = "swift";


    /**
     * This is the precomputed full target of every authentication POST.
     */
    private final URI swiftAuthenticateEndpoint;
    /**
     * This may be null, since the constructors do not check it, and null turns request signing
     * off.
     */
    private final ServiceAuthenticationClient serviceAuthenticationClient;
    private final HttpClient<AuthenticationRequest, Principal> authenticationHttpClient;
    private final AuthMetrics authMetrics;


    public TokenCredentialAuthenticator(@NonNull String authenticatorServiceEndpoint,
                                        @NonNull HttpRetryPolicy httpRetryPolicy,
                                        DynamicSslContextProviderConfig trustRootConfig,
                                        ServiceAuthenticationClient serviceAuthenticationClient) {
        this(authenticatorServiceEndpoint, httpRetryPolicy, trustRootConfig, serviceAuthenticationClient, new NoopAuthMetricsImpl());
    }
    public TokenCredentialAuthenticator(@NonNull String authenticatorServiceEndpoint,
                                        @NonNull HttpRetryPolicy httpRetryPolicy,
                                        DynamicSslContextProviderConfig trustRootConfig,
                                        ServiceAuthenticationClient serviceAuthenticationClient,
                                        AuthMetrics authMetrics) {
        this(authenticatorServiceEndpoint,
                new RetryableHttpsClientWithDynamicTrustStore<AuthenticationRequest, Principal>(Principal.class, httpRetryPolicy, trustRootConfig),
                serviceAuthenticationClient,
                authMetrics);
    }


    TokenCredentialAuthenticator(String authenticatorServiceEndpoint,
                                 HttpClient<AuthenticationRequest, Principal> authenticationHttpClient,
                                 ServiceAuthenticationClient serviceAuthenticationClient) {
        this(authenticatorServiceEndpoint, authenticationHttpClient, serviceAuthenticationClient, new NoopAuthMetricsImpl());
    }

    /**
     * All other constructors delegate here. A blank endpoint raises IllegalArgumentException, and
     * a null HTTP client or metrics raises NullPointerException.
     */
    TokenCredentialAuthenticator(String authenticatorServiceEndpoint,
                                 HttpClient<AuthenticationRequest, Principal> authenticationHttpClient,
                                 ServiceAuthenticationClient serviceAuthenticationClient,
                                 AuthMetrics authMetrics) {
        Preconditions.checkArgument(!StringUtils.isBlank(authenticatorServiceEndpoint), "auth service endpoint should not be blank");
        Preconditions.checkNotNull(authenticationHttpClient, "authenticationHttpClient should not be null");
        Preconditions.checkNotNull(authMetrics, "Auth Metrics should not be null");

        this.authenticationHttpClient = authenticationHttpClient;
        this.authMetrics = authMetrics;

        try {
            // setPathSegments replaces any path already on the endpoint. An endpoint with path
            // /base therefore becomes /v1/authentication?mode=swift, while its scheme, host and
            // port are kept.
            this.swiftAuthenticateEndpoint = new URIBuilder(authenticatorServiceEndpoint)
                    .setPathSegments(SWIFT_CREDENTIAL_AUTH_VERSION, SWIFT_CREDENTIAL_AUTH_SEGMENT)
                    .addParameter(QUERYPARAM_MODE, SWIFT_QUERYPARAM_MODE)
                    .build();
        } catch (URISyntaxException e) {
            log.error("URL exception for param or cred input", e);
            // A malformed endpoint fails construction instead of producing an authenticator with
            // no usable URI.
            throw new RuntimeException("Couldn't parse URLs");
        }

        this.serviceAuthenticationClient = serviceAuthenticationClient;
    }

    /**
     * Make an http request to the auth service to transform the credential and generate {@link Principal}
     *
     * @param request authentication request
     * @return principal of the transformed credential
     */
    protected Principal authenticateWithTransformedCredential(AuthenticationRequest request) throws AuthServerUnavailableException {
        Preconditions.checkNotNull(request, "request should not be null");
        try {
            // Null headers become Optional.empty below, so the HTTP client sends the request
            // without signature headers.
            Map<String, String> headers = null;
            if (serviceAuthenticationClient != null) {
                // The request is serialized with the shared OBJECT_MAPPER so the signature covers
                // the JSON body bytes. Serialization failures are IOExceptions and go to the
                // IOException handler.
                headers = serviceAuthenticationClient.getSignedRequestHeaders(
                        "POST",
                        swiftAuthenticateEndpoint,
                        ImmutableMap.of(),
                        Constants.OBJECT_MAPPER.writeValueAsBytes(request));
            }

            // The timer records under the endpoint's path, and try-with-resources closes it
            // whether the call returns or throws.
            try (AuthMetricsTimer authMetricsTimer =
                         new AuthMetricsTimer(authMetrics, swiftAuthenticateEndpoint.toURL().getPath())) {
                return authenticationHttpClient.getResponse(swiftAuthenticateEndpoint, HttpClient.RequestType.POST, Optional.of(request), Optional.ofNullable(headers));
            }
        } catch (HttpResponseException e) {
            AuthUtils.processAuthServerException(e);
            // If processAuthServerException returns without throwing, this keeps the method from
            // falling through without a principal.
            throw new RuntimeException("Failed to do smtp auth from the auth server for unknown reason");
        } catch (IOException e) {
            log.error("Unexpected exception when authenticating", e);
            // Network and serialization failures surface as AuthServerUnavailableException,
            // keeping the original cause.
            throw new AuthServerUnavailableException("Error happened calling the auth service", e);
        }
    }

    @Nonnull
    @Override
    public SecurityContext authenticate(Supplier<AuthenticationRequest> supplier) throws AuthServerUnavailableException {
        Preconditions.checkNotNull(supplier, "supplier should not be null");

        // The supplier is invoked exactly once per authentication, and its request is what gets
        // signed and sent.
        final Principal principal = authenticateWithTransformedCredential(supplier.get());
        log.debug("principal : {}", principal);

        // Only the tenant id and subject id of the service's principal are carried into the
        // security context.
        return SecurityContextImpl.success(new PrincipalImpl(principal.getTenantId(), principal.getSubjectId()));
    }
}
