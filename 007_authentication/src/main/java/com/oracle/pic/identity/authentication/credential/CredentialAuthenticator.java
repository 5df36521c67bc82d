/*
 * Authenticates a raw credential against a remote auth service in three steps driven by
 * authenticate. First it gets a parameter list, either from the shared cache or from a POST to the
 * parameter endpoint. Next it transforms the raw credential once per parameter through the
 * overridable transformCredential. Last, it POSTs the resulting credential list to the
 * authenticate endpoint and wraps the returned principal in a successful security context. Both
 * endpoints are built once in the constructor from the service base URL, and close releases the
 * cache.
 */
package com.oracle.pic.identity.authentication.credential;

import static com.google.common.base.Preconditions.checkArgument;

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
import com.oracle.pic.identity.authentication.credential.cache.CredentialCache;
import com.oracle.pic.identity.authentication.credential.cache.GuavaCredentialCache;
import com.oracle.pic.identity.authentication.error.AuthServerUnavailableException;
import com.oracle.pic.identity.authentication.http.RetryableHttpsClientWithDynamicTrustStore;
import com.oracle.pic.identity.authentication.metrics.AuthMetrics;
import com.oracle.pic.identity.authentication.metrics.AuthMetricsTimer;
import com.oracle.pic.identity.authentication.metrics.NoopAuthMetricsImpl;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nonnull;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

/**
 * Credential Authenticator. Make REST calls to retrieve parameter list and
 * authenticate with transformed credential.
 */
@Slf4j
public class CredentialAuthenticator implements Authenticator<CredentialAuthenticatorInfo,
        Supplier<CredentialAuthenticatorInfo>, SecurityContext> {

    /**
     * Appended to the base endpoint after a '/', so a base B gives
     * B/v1/authentication/credential/parameter.
     */
    public static final String GET_PARAM_PATH = "v1/authentication/credential/parameter";
    public static final String CREDENTIAL_AUTH_PATH = "v1/authentication/credential";
    // A HTTP client that get parameter list
    private final HttpClient<CredentialAuthenticatorInfo, ArrayList<String>> getParameterHttpClient;
    // A HTTP client that do authentication with transformed credential
    private final HttpClient<CredentialAuthenticatorInfo, Principal> authenticationHttpClient;
    // The remote endpoint to get parameter list
    private final URI getParameterEndpoint;
    // The remote endpoint to do authentication with transformed credential
    private final URI authenticateEndpoint;
    // String identifier of which service is using this authenticator
    private final String service;
    // String identifier of which client is calling this authenticator
    private final String clientId;
    // HTTP client to sign request for auth service
    private final ServiceAuthenticationClient serviceAuthenticationClient;
    // Cache implementation
    private final CredentialCache credentialCache;
    // How long credential parameter list is being cached
    private final Duration parameterCacheExpirationDuration;
    // Metrics handle
    private final AuthMetrics authMetrics;

    /**
     * service, clientId and authenticatorServiceEndpoint must be set.
     */
    public CredentialAuthenticator(@NonNull String service,
                                   @NonNull String clientId,
                                   @NonNull String authenticatorServiceEndpoint,
                                   @NonNull HttpRetryPolicy httpRetryPolicy,
                                   DynamicSslContextProviderConfig trustRootConfig,
                                   Duration parameterCacheExpirationDuration,
                                   ServiceAuthenticationClient serviceAuthenticationClient) {
        // Delegates with a no-op metrics sink, so the timers in the request methods still run but
        // record nothing.
        this(service, clientId, authenticatorServiceEndpoint, httpRetryPolicy, trustRootConfig,
                parameterCacheExpirationDuration, serviceAuthenticationClient, new NoopAuthMetricsImpl());
    }

    /**
     * service, clientId and authenticatorServiceEndpoint must be set.
     */
    public CredentialAuthenticator(@NonNull String service,
                                   @NonNull String clientId,
                                   @NonNull String authenticatorServiceEndpoint,
                                   @NonNull HttpRetryPolicy httpRetryPolicy,
                                   DynamicSslContextProviderConfig trustRootConfig,
                                   Duration parameterCacheExpirationDuration,
                                   ServiceAuthenticationClient serviceAuthenticationClient,
                                   AuthMetrics authMetrics) {
        // Builds two retrying HTTPS clients with the same retry policy and trust roots, plus a
        // Guava-backed cache. The raw HttpClient cast is needed because getClass() on an
        // ArrayList<String> gives a class token without the element type, so the first client's
        // generic type cannot be inferred as ArrayList<String>.
        this(service, clientId, authenticatorServiceEndpoint,
                (HttpClient) new RetryableHttpsClientWithDynamicTrustStore(new ArrayList<String>().getClass(),
                        httpRetryPolicy, trustRootConfig),
                new RetryableHttpsClientWithDynamicTrustStore<>(Principal.class, httpRetryPolicy, trustRootConfig),
                new GuavaCredentialCache(), parameterCacheExpirationDuration, serviceAuthenticationClient, authMetrics);
    }

    /**
     * Package-private constructor that takes ready-made HTTP clients and a cache, so code in this
     * package can supply its own; metrics default to no-op.
     */
    CredentialAuthenticator(String service,
                            String clientId,
                            String authenticatorServiceEndpoint,
                            HttpClient<CredentialAuthenticatorInfo, ArrayList<String>> getParameterHttpClient,
                            HttpClient<CredentialAuthenticatorInfo, Principal> authenticationHttpClient,
                            CredentialCache credentialCache,
                            Duration parameterCacheExpirationDuration,
                            ServiceAuthenticationClient serviceAuthenticationClient) {
        this(service, clientId, authenticatorServiceEndpoint, getParameterHttpClient, authenticationHttpClient,
                credentialCache, parameterCacheExpirationDuration, serviceAuthenticationClient,
                new NoopAuthMetricsImpl());
    }

    CredentialAuthenticator(String service,
                            String clientId,
                            String authenticatorServiceEndpoint,
                            HttpClient<CredentialAuthenticatorInfo, ArrayList<String>> getParameterHttpClient,
                            HttpClient<CredentialAuthenticatorInfo, Principal> authenticationHttpClient,
                            CredentialCache credentialCache,
                            Duration parameterCacheExpirationDuration,
                            ServiceAuthenticationClient serviceAuthenticationClient,
                            AuthMetrics authMetrics) {
        // The endpoint, both HTTP clients, service, clientId and metrics are validated.
        // credentialCache, the expiration duration and serviceAuthenticationClient are not
        // checked, and a null serviceAuthenticationClient just means requests are sent unsigned.
        checkArgument(!StringUtils.isBlank(authenticatorServiceEndpoint), "auth service endpoint should not be blank");
        Preconditions.checkNotNull(getParameterHttpClient, "getParameterHttpClient should not be null");
        Preconditions.checkNotNull(authenticationHttpClient, "authenticationHttpClient should not be null");
        checkArgument(!StringUtils.isBlank(service), "service should not be blank");
        checkArgument(!StringUtils.isBlank(clientId), "clientId should not be blank");
        Preconditions.checkNotNull(authMetrics, "Auth metrics should not be null");

        this.getParameterHttpClient = getParameterHttpClient;
        this.authenticationHttpClient = authenticationHttpClient;
        this.authMetrics = authMetrics;
        try {
            // Plain string concatenation: a base ending in '/' produces a double slash, and a base
            // with no scheme, such as "authhost", gives a relative URI that the check below
            // rejects with IllegalArgumentException.
            final URI authenticateEndpoint = new URI(authenticatorServiceEndpoint + '/' +
                    CredentialAuthenticator.CREDENTIAL_AUTH_PATH);
            if (!authenticateEndpoint.isAbsolute()) {
                throw new IllegalArgumentException("Authenticate URI '" + authenticateEndpoint +
                        "' must be absolute.");
            }
            this.authenticateEndpoint = authenticateEndpoint;
            final URI getParameterEndpoint = new URI(authenticatorServiceEndpoint + '/' +
                    CredentialAuthenticator.GET_PARAM_PATH);
            if (!getParameterEndpoint.isAbsolute()) {
                throw new IllegalArgumentException("Get parameter URI '" + getParameterEndpoint + "' must be absolute.");
            }
            this.getParameterEndpoint = getParameterEndpoint;
        } catch (URISyntaxException e) {
            log.error("URL exception for param or cred input", e);
            // Construction fails with a RuntimeException; the parse error itself appears only in
            // the log.
            throw new RuntimeException("Couldn't parse URLs");
        }

        this.service = service;
        this.clientId = clientId;
        this.credentialCache = credentialCache;
        this.parameterCacheExpirationDuration = parameterCacheExpirationDuration;
        this.serviceAuthenticationClient = serviceAuthenticationClient;
    }

    /**
     * Transform raw credential with parameter to get a new credential.
     * Default authenticator returns raw credential.
     *
     * @param rawCredential raw credential
     * @param parameter     parameter that do the transformation
     * @return transformed credential
     */
    protected String transformCredential(String rawCredential, String parameter) {
        // The default ignores the parameter and returns the raw credential unchanged, so every
        // entry in the transformed list is the same; being protected, it can be overridden to
        // derive a different credential per parameter.
        Preconditions.checkNotNull(rawCredential, "rawCredential should not be null");
        return rawCredential;
    }

    /**
     * Construct a credential authenticator request builder with specific service and clientID
     *
     * @return CredentialAuthenticatorInfo.Builder instance
     */
    protected CredentialAuthenticatorInfo.Builder buildCredentialAuthenticatorInfo() {
        // Returns a builder already filled with this instance's service and clientId, leaving the
        // other fields to the caller.
        return CredentialAuthenticatorInfo.builder().service(service).clientId(clientId);
    }

    /**
     * Get parameter list from memory cache. If not exist, get parameter list from remote endpoint.
     *
     * @param request request body
     * @return parameter list
     */
    protected List<String> getParameterList(CredentialAuthenticatorInfo request) throws AuthServerUnavailableException {
        // The request is both the lookup key for the cache and the body of the remote call, so its
        // identifying fields are validated before either use.
        Preconditions.checkNotNull(request, "request should not be null");
        checkArgument(!StringUtils.isBlank(request.getClientId()), "clientId should not be blank");
        checkArgument(!StringUtils.isBlank(request.getService()), "service should not be blank");
        try {
            List<String> parameterList;
            // A cache hit skips the network entirely; entries are stored with
            // parameterCacheExpirationDuration, so they are fetched again after that time.
            final Optional<List<String>> oParameters = credentialCache.getParameterList(request);
            if (oParameters.isPresent()) {
                parameterList = oParameters.get();
            } else {
                log.debug("Unable to find parameter list in cache. Calling auth service to get parameter list...");
                // Stays null when no signing client is configured; Optional.ofNullable then passes
                // an empty header map and the request goes unsigned.
                Map<String, String> headers = null;
                if (this.serviceAuthenticationClient != null) {
                    // The signature is computed over the Jackson serialization of the same request
                    // object that is sent as the body.
                    headers = this.serviceAuthenticationClient.getSignedRequestHeaders(
                            "POST", getParameterEndpoint, ImmutableMap.of(),
                            Constants.OBJECT_MAPPER.writeValueAsBytes(request));
                }
                // Try-with-resources closes the timer even if the call throws, so every attempt is
                // timed; the metric is named by the endpoint's URL path.
                try (AuthMetricsTimer t = new AuthMetricsTimer(authMetrics, getParameterEndpoint.toURL().getPath())) {
                    parameterList = getParameterHttpClient.getResponse(getParameterEndpoint,
                            HttpClient.RequestType.POST, Optional.of(request), Optional.ofNullable(headers));
                }
                // update memory cache
                credentialCache.putParameterList(CredentialAuthenticatorInfo.of(request), parameterList,
                        parameterCacheExpirationDuration);
            }
            log.info("Credential parameter list size: {}", parameterList.size());
            return parameterList;
        } catch (HttpResponseException e) {
            // The error response is handed to AuthUtils for mapping; if that returns normally, the
            // RuntimeException below makes sure the method still ends with an exception rather
            // than a result.
            AuthUtils.processAuthServerException(e);
            throw new RuntimeException("Failed to get smtp credentials from the auth server for unknown reason");
        } catch (IOException e) {
            log.error("Unexpected exception when getting parameters", e);
            throw new AuthServerUnavailableException("Error happened calling the auth service", e);
        }
    }

    /**
     * Transform the raw credential with each parameter in the list.
     *
     * @param rawCredential  raw credential
     * @param parameterList  parameter list
     * @return transformed credential list
     */
    protected List<String> getTransformedCredentialList(String rawCredential, List<String> parameterList) {
        Preconditions.checkNotNull(rawCredential, "raw credential should not be null");

        // Produces one credential per parameter, in parameter order. An empty parameter list gives
        // an empty result, which authenticateWithTransformedCredential then rejects with
        // IllegalArgumentException.
        List<String> transformedCredentialList = new ArrayList<>();
        for (String parameter: parameterList) {
            log.debug("Transforming credential...");
            String transformedCredential = transformCredential(rawCredential, parameter);
            transformedCredentialList.add(transformedCredential);
        }

        log.info("Transformed credential list size: {}", transformedCredentialList.size());
        return transformedCredentialList;
    }

    /**
     * Authenticate with auth service. This method makes a REST call to auth service to check
     * if transformed credential is correct.
     *
     * @param request request body with transformed credential
     * @return principal
     * @throws AuthServerUnavailableException when error occurs when connecting to auth server
     */
    protected Principal authenticateWithTransformedCredential(CredentialAuthenticatorInfo request) 
            throws AuthServerUnavailableException {
        Preconditions.checkNotNull(request, "request should not be null");
        checkArgument(!StringUtils.isBlank(request.getClientId()), "clientId should not be blank");
        checkArgument(!StringUtils.isBlank(request.getService()), "service should not be blank");
        // At least one transformed credential is required; in authenticate this means the service
        // must have returned at least one parameter.
        checkArgument(request.getCredentialList() != null && !request.getCredentialList().isEmpty(),
                "credential list should not be empty");
        try {
            Map<String, String> headers = null;
            if (this.serviceAuthenticationClient != null) {
                // Signed the same way as the parameter call, but over a body that now carries the
                // credential list.
                headers = this.serviceAuthenticationClient.getSignedRequestHeaders("POST", authenticateEndpoint,
                        ImmutableMap.of(), Constants.OBJECT_MAPPER.writeValueAsBytes(request));
            }
            try (AuthMetricsTimer t = new AuthMetricsTimer(authMetrics, authenticateEndpoint.toURL().getPath())) {
                // The response body is deserialized into a Principal; non-success HTTP statuses
                // arrive here as HttpResponseException.
                return authenticationHttpClient.getResponse(authenticateEndpoint, HttpClient.RequestType.POST,
                        Optional.of(request), Optional.ofNullable(headers));
            }
        } catch (HttpResponseException e) {
            AuthUtils.processAuthServerException(e);
            throw new RuntimeException("Failed to do smtp auth from the auth server for unknown reason");
        } catch (IOException e) {
            log.error("Unexpected exception when authenticating", e);
            throw new AuthServerUnavailableException("Error happened calling the auth service", e);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Nonnull
    @Override
    public SecurityContext authenticate(Supplier<CredentialAuthenticatorInfo> supplier)
            throws AuthServerUnavailableException {
        Preconditions.checkNotNull(supplier, "supplier should not be null");

        // The supplier is called twice, here and when the request is built below, so it must
        // return matching info both times; the raw credential comes from the first call only.
        final String rawCredential = supplier.get().getRawCredential();
        Preconditions.checkNotNull(rawCredential, "raw credential should not be null");

        final CredentialAuthenticatorInfo authenticationRequest = CredentialAuthenticatorInfo.of(supplier.get());
        // Raw credential is not used in further network calls, so remove it now
        authenticationRequest.setRawCredential(null);

        // The parameter lookup runs before the credential list is set, so that request carries no
        // credentials.
        List<String> parameters = getParameterList(authenticationRequest);

        List<String> transformedCredentialList = getTransformedCredentialList(rawCredential, parameters);
        // The request object is changed in place, so the second call sends the same service and
        // clientId plus the transformed list.
        authenticationRequest.setCredentialList(transformedCredentialList);

        Principal principal = authenticateWithTransformedCredential(authenticationRequest);

        log.debug("principal : {}", principal);
        // Only the tenant id and subject id are kept. Every failure path throws instead, so this
        // method never returns a failed context.
        return SecurityContextImpl
                .success(new PrincipalImpl(principal.getTenantId(), principal.getSubjectId()));

    }

    public void close() {
        log.info("Closing credential authenticator");
        // Only the cache is closed here; the HTTP clients created in the constructor are not
        // touched.
        this.credentialCache.close();
    }
}
