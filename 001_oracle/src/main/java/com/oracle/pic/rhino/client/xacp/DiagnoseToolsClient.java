package com.oracle.pic.rhino.client.xacp;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.oracle.bmc.ClientConfiguration;
import com.oracle.bmc.Region;
import com.oracle.bmc.Service;
import com.oracle.bmc.Services;
import com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider;
import com.oracle.bmc.auth.BasicAuthenticationDetailsProvider;
import com.oracle.bmc.auth.RefreshableOnNotAuthenticatedProvider;
import com.oracle.bmc.auth.RegionProvider;
import com.oracle.bmc.common.RegionalClientBuilder;
import com.oracle.bmc.http.ClientConfigurator;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.RestClientFactory;
import com.oracle.bmc.http.internal.RestClientFactoryBuilder;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.signing.RequestSigner;
import com.oracle.bmc.http.signing.RequestSignerFactory;
import com.oracle.bmc.http.signing.SigningStrategy;
import com.oracle.bmc.http.signing.internal.DefaultRequestSignerFactory;
import com.oracle.bmc.model.BmcException;
import com.oracle.pic.rhino.client.xacp.internal.http.GetStatsConverter;
import com.oracle.pic.rhino.client.xacp.requests.GetStatsRequest;
import com.oracle.pic.rhino.client.xacp.responses.GetStatsResponse;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.ws.rs.core.Response;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

/**
 * An API for querying datatransferservice.
 */
@Slf4j
public class DiagnoseToolsClient implements DiagnoseTools {
    /**
     * One RestClient carries the endpoint and signers for every call, and close() shuts it down.
     */
    private final RestClient client;
    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;

    public static final Service SERVICE = Services.create("DIAGNOSETOOLS", "datatransferservice");
    /**
     * With the value 2, a call is tried at most twice: after the first failure attempts becomes 1
     * and 1 < 2 allows one retry, and after the second failure 2 < 2 stops.
     */
    private static final int MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS = 2;

    /**
     * Builds the client.
     *
     * @param authenticationDetailsProvider the authentication details provider
     */
    public DiagnoseToolsClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        this(authenticationDetailsProvider, null);
    }

    /**
     * Builds the client.
     *
     * @param authenticationDetailsProvider the authentication details provider
     * @param configuration the client configuration
     */
    public DiagnoseToolsClient(
            BasicAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration) {
        this(authenticationDetailsProvider, configuration, null);
    }

    /**
     * Builds the client.
     *
     * @param authenticationDetailsProvider the authentication details provider
     * @param configuration the client configuration
     * @param clientConfigurator extra configuration options for Jersey (or custom) clients
     */
    public DiagnoseToolsClient(
            BasicAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator) {
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    /**
     * Builds the client.
     *
     * @param authenticationDetailsProvider the authentication details provider
     * @param configuration the client configuration
     * @param clientConfigurator extra configuration options for Jersey (or custom) clients
     * @param defaultRequestSignerFactory Generates a RequestSigner used for signing REST requests
     */
    public DiagnoseToolsClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory) {
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                defaultRequestSignerFactory,
                new ArrayList<>());
    }

    /**
     * Builds the client.
     *
     * @param authenticationDetailsProvider the authentication details provider
     * @param configuration the client configuration
     * @param clientConfigurator extra configuration options for Jersey (or custom) clients
     * @param defaultRequestSignerFactory Generates a RequestSigner used for signing REST requests
     * @param additionalClientConfigurators custom client configurators where additional needs (such as registering
     *     client request/response filters) can be accommodated
     */
    public DiagnoseToolsClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            List<ClientConfigurator> additionalClientConfigurators) {
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                defaultRequestSignerFactory,
                additionalClientConfigurators,
                null);
    }

    /**
     * Builds the client.
     *
     * @param authenticationDetailsProvider the authentication details provider
     * @param configuration the client configuration
     * @param clientConfigurator extra configuration options for Jersey (or custom) clients
     * @param defaultRequestSignerFactory Generates a RequestSigner used for signing REST requests
     * @param additionalClientConfigurators custom client configurators where additional needs (such as registering
     *     client request/response filters) can be accommodated
     * @param endpoint endpoint to target
     */
    public DiagnoseToolsClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint) {
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                defaultRequestSignerFactory,
                DefaultRequestSignerFactory.createDefaultRequestSignerFactories(),
                additionalClientConfigurators,
                endpoint);
    }

    /**
     * Builds the client.
     *
     * @param authenticationDetailsProvider the authentication details provider
     * @param configuration the client configuration
     * @param clientConfigurator extra configuration options for Jersey (or custom) clients
     * @param defaultRequestSignerFactory Generates a RequestSigner used for signing REST requests
     * @param signingStrategyRequestSignerFactories A map of {@link SigningStrategy} to supply custom {@link
     *     RequestSigner}s.
     * @param additionalClientConfigurators custom client configurators where additional needs (such as registering
     *     client request/response filters) can be accommodated
     * @param endpoint endpoint to target
     */
    public DiagnoseToolsClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint) {
        // Set before building signers, because both the signers and the 401 retry check read this
        // field.
        this.authenticationDetailsProvider = authenticationDetailsProvider;

        RestClientFactory restClientFactory = RestClientFactoryBuilder.builder()
                .clientConfigurator(clientConfigurator)
                .additionalClientConfigurators(additionalClientConfigurators)
                .build();

        // This signer is the fallback for requests whose signing strategy has no entry in the map
        // below.
        RequestSigner defaultRequestSigner =
                defaultRequestSignerFactory.createRequestSigner(SERVICE, this.authenticationDetailsProvider);
        Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();

        // Per-strategy signers are created only for Basic providers. Otherwise the map stays empty
        // and the default signer is used.
        if (this.authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            // The factory map must contain every SigningStrategy value. get(s) would return null
            // for a missing one and construction would fail.
            for (SigningStrategy s : SigningStrategy.values()) {
                requestSigners.put(
                        s,
                        signingStrategyRequestSignerFactories
                                .get(s)
                                .createRequestSigner(SERVICE, authenticationDetailsProvider));
            }
        }

        // Created before setRegion or setEndpoint below, since both write the endpoint into this
        // client.
        client = restClientFactory.create(defaultRequestSigner, requestSigners, configuration);
        // The provider's region sets an initial endpoint that an explicit endpoint below replaces.
        if (this.authenticationDetailsProvider instanceof RegionProvider) {
            RegionProvider provider = (RegionProvider) this.authenticationDetailsProvider;
            if (provider.getRegion() != null) {
                setRegion(provider.getRegion());

                if (endpoint != null) {
                    log.info(
                            "Authentication details provider configured for region '{}',"
                                    + " but endpoint specifically set to '{}'."
                                    + " Using endpoint setting instead of region.",
                            provider.getRegion(),
                            endpoint);
                }
            }
        }
        // Applied last so that an explicit endpoint always wins over the provider's region.
        if (endpoint != null) {
            setEndpoint(endpoint);
        }
    }

    public static Builder builder() {
        return new Builder(SERVICE);
    }

    /**
     * Sets the endpoint to call (ie. https://www.example.com). This should rarely be necessary, but is supported for
     * the cases where a non-standard endpoint is desired (ie. a proxy, or for internal BMC testing).
     */
    @Override
    public void setEndpoint(String endpoint) {
        log.info("Setting endpoint to {}", endpoint);
        client.setEndpoint(endpoint);
    }

    @Override
    public void setRegion(Region region) {
        // A region can be known yet have no endpoint for this service. That case throws instead of
        // guessing.
        final Optional<String> endpoint = region.getEndpoint(SERVICE);
        if (endpoint.isPresent()) {
            setEndpoint(endpoint.get());
        } else {
            throw new IllegalArgumentException("Endpoint for " + SERVICE + " is not known in region " + region);
        }
    }

    @Override
    public void setRegion(String regionId) {
        // Locale.ENGLISH makes the lower-casing independent of the default locale. A null id
        // throws NullPointerException.
        regionId = regionId.toLowerCase(Locale.ENGLISH);

        try {
            final Region region = Region.fromRegionId(regionId);
            setRegion(region);
        } catch (IllegalArgumentException e) {
            log.info("Unknown regionId '{}', falling back to default endpoint format", regionId);
            final String endpoint = Region.formatDefaultRegionEndpoint(SERVICE, regionId);
            setEndpoint(endpoint);
        }
    }

    @Override
    public void close() {
        client.close();
    }

    /**
     * Gets protocol server stats including request metrics and protocol config.
     *
     * @param request the request to send
     * @return A response with details about the result of this operation.
     */
    @Override
    public GetStatsResponse getStats(GetStatsRequest request) {
        log.trace("Called getStats");
        // The intercepted request replaces the caller's request for the invocation and for every
        // retry.
        request = GetStatsConverter.interceptRequest(request);
        // Built once and reused unchanged when a refreshed token allows a second attempt.
        WrappedInvocationBuilder ib = GetStatsConverter.fromRequest(client, request);
        Function<Response, GetStatsResponse> transformer = GetStatsConverter.fromResponse();

        int attempts = 0;
        while (true) {
            try {
                Response response = client.get(ib, request);
                return transformer.apply(response);
            } catch (BmcException e) {
                // A retry happens only when the attempt limit allows it and the failure was a 401
                // with a refreshable provider. Any other BmcException is rethrown at once.
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS
                        && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    continue;
                }
                throw e;
            }
        }
    }

    /**
     * Side effect: on a 401 with a refreshable provider this refreshes the token before returning
     * true, so the next attempt uses fresh credentials.
     */
    private boolean canRetryRequestIfRefreshableAuthTokenUsed(final BmcException e) {
        if (e.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED
                && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider<?>) {
            ((RefreshableOnNotAuthenticatedProvider<?>) authenticationDetailsProvider).refresh();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Package-private access to the underlying RestClient, for code in this package.
     */
    RestClient getClient() {
        return client;
    }

    public static class Builder extends RegionalClientBuilder<Builder, DiagnoseToolsClient> {
        private Builder(Service service) {
            super(service);
            // Defaults to the STANDARD signing strategy unless another signer factory is set on
            // the builder.
            requestSignerFactory = new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        @Override
        public DiagnoseToolsClient build(
                @NonNull AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            // Fails early with the parameter name, before any signer or RestClient is created.
            if (authenticationDetailsProvider == null) {
                throw new NullPointerException("authenticationDetailsProvider");
            }

            // Passes the builder's per-strategy factory map, which must cover every
            // SigningStrategy if the provider is a Basic one.
            return new DiagnoseToolsClient(
                    authenticationDetailsProvider,
                    configuration,
                    clientConfigurator,
                    requestSignerFactory,
                    signingStrategyRequestSignerFactories,
                    additionalClientConfigurators,
                    endpoint);
        }
    }
}
