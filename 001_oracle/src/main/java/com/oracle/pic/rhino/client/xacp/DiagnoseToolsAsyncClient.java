package com.oracle.pic.rhino.client.xacp;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Supplier;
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
import com.oracle.bmc.http.internal.ErrorConsumer;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.RestClientFactory;
import com.oracle.bmc.http.internal.RestClientFactoryBuilder;
import com.oracle.bmc.http.internal.SuccessConsumer;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.signing.RequestSigner;
import com.oracle.bmc.http.signing.RequestSignerFactory;
import com.oracle.bmc.http.signing.SigningStrategy;
import com.oracle.bmc.http.signing.internal.DefaultRequestSignerFactory;
import com.oracle.bmc.responses.AsyncHandler;
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.bmc.util.internal.RefreshAuthTokenTransformingFuture;
import com.oracle.bmc.util.internal.RefreshAuthTokenWrappingAsyncHandler;
import com.oracle.bmc.util.internal.TransformingFuture;
import com.oracle.pic.rhino.client.xacp.internal.http.GetStatsConverter;
import com.oracle.pic.rhino.client.xacp.requests.GetStatsRequest;
import com.oracle.pic.rhino.client.xacp.responses.GetStatsResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Future;

import javax.ws.rs.core.Response;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

/**
 * An API for querying datatransferservice.
 */
@Slf4j
public class DiagnoseToolsAsyncClient implements DiagnoseToolsAsync {
    /**
     * All calls and endpoint changes go through this one RestClient, so close() releases it for
     * the whole client.
     */
    private final RestClient client;
    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;

    /**
     * Used both to create request signers and to look up regional endpoints. The sync client
     * declares the same values, so both resolve alike.
     */
    public static final Service SERVICE = Services.create("DIAGNOSETOOLS", "datatransferservice");

    /**
     * Builds the client.
     *
     * @param authenticationDetailsProvider the authentication details provider
     */
    public DiagnoseToolsAsyncClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        this(authenticationDetailsProvider, null);
    }

    /**
     * Builds the client.
     *
     * @param authenticationDetailsProvider the authentication details provider
     * @param configuration the client configuration
     */
    public DiagnoseToolsAsyncClient(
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
    public DiagnoseToolsAsyncClient(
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
    public DiagnoseToolsAsyncClient(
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
    public DiagnoseToolsAsyncClient(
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
    public DiagnoseToolsAsyncClient(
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
    public DiagnoseToolsAsyncClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint) {
        // Assigned first because the signers below and the refresh checks in getStats read this
        // field.
        this.authenticationDetailsProvider = authenticationDetailsProvider;

        RestClientFactory restClientFactory = RestClientFactoryBuilder.builder()
                .clientConfigurator(clientConfigurator)
                .additionalClientConfigurators(additionalClientConfigurators)
                .build();

        // This signer is used for any request whose signing strategy has no entry in the map built
        // below.
        RequestSigner defaultRequestSigner =
                defaultRequestSignerFactory.createRequestSigner(SERVICE, this.authenticationDetailsProvider);
        Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();

        // Per-strategy signers are built only for Basic providers. For other providers the map
        // stays empty and only the default signer applies.
        if (this.authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            // The factory map must hold an entry for every SigningStrategy value. A missing entry
            // makes get(s) return null and the constructor fail.
            for (SigningStrategy s : SigningStrategy.values()) {
                requestSigners.put(
                        s,
                        signingStrategyRequestSignerFactories
                                .get(s)
                                .createRequestSigner(SERVICE, authenticationDetailsProvider));
            }
        }

        // The client must exist before setRegion or setEndpoint below, since both write the
        // endpoint into it.
        client = restClientFactory.create(defaultRequestSigner, requestSigners, configuration);
        // A region taken from the provider is only a starting point. An explicit endpoint set
        // afterwards replaces it.
        if (this.authenticationDetailsProvider instanceof RegionProvider) {
            RegionProvider provider = (RegionProvider) this.authenticationDetailsProvider;
            if (provider.getRegion() != null) {
                setRegion(provider.getRegion());

                // Both a region and an endpoint were given. The log notes which one wins; the
                // override itself happens below.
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
        // Runs last so that an explicit endpoint always overrides one derived from the provider's
        // region.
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
        // The endpoint is looked up per service, so a region can exist but have no endpoint for
        // this service.
        final Optional<String> endpoint = region.getEndpoint(SERVICE);
        if (endpoint.isPresent()) {
            setEndpoint(endpoint.get());
        } else {
            throw new IllegalArgumentException("Endpoint for " + SERVICE + " is not known in region " + region);
        }
    }

    @Override
    public void setRegion(String regionId) {
        // Locale.ENGLISH keeps the lower-casing independent of the default locale, which could
        // otherwise change characters like 'I'. A null id throws NullPointerException here.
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
     * @param handler The request handler to invoke upon completion, may be null.
     * @return A future that can be used to get the response.
     */
    @Override
    public Future<GetStatsResponse> getStats(
            GetStatsRequest request, AsyncHandler<GetStatsRequest, GetStatsResponse> handler) {
        log.trace("Called async getStats");
        // Every later step, including retries, uses the intercepted request rather than the
        // caller's original.
        final GetStatsRequest interceptedRequest = GetStatsConverter.interceptRequest(request);
        // The invocation builder is built once and reused for the first call and any retry after a
        // token refresh.
        final WrappedInvocationBuilder ib = GetStatsConverter.fromRequest(client, interceptedRequest);
        Function<Response, GetStatsResponse> transformer = GetStatsConverter.fromResponse();

        // With a null handler no wrapping happens, and the consumers below receive null as their
        // handler.
        AsyncHandler<GetStatsRequest, GetStatsResponse> handlerToUse = handler;
        if (handler != null
                && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider<?>) {
            // The wrapper lets a not-authenticated failure refresh the provider and re-issue the
            // same call through retryCall.
            handlerToUse = new RefreshAuthTokenWrappingAsyncHandler<GetStatsRequest, GetStatsResponse>(
                    (RefreshableOnNotAuthenticatedProvider<?>) authenticationDetailsProvider, handler) {
                @Override
                public void retryCall() {
                    // The consumers are bound to the wrapper (this), so a retried call reports
                    // through the wrapper and can itself be refreshed.
                    Consumer<Response> onSuccess =
                            new SuccessConsumer<>(this, transformer, interceptedRequest);
                    Consumer<Throwable> onError = new ErrorConsumer<>(this, interceptedRequest);
                    client.get(ib, interceptedRequest, onSuccess, onError);
                }
            };
        }

        // Uses the wrapper when one was created, so both the first call and retries report to the
        // same handler chain.
        Consumer<Response> onSuccess = new SuccessConsumer<>(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer<>(handlerToUse, interceptedRequest);

        Future<Response> responseFuture = client.get(ib, interceptedRequest, onSuccess, onError);

        // For refreshable providers the future can re-issue the call after a refresh. The supplier
        // reuses the same invocation builder, request and consumers.
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider<?>) {
            return new RefreshAuthTokenTransformingFuture<>(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider<?>) authenticationDetailsProvider,
                    new Supplier<Future<Response>>() {
                        @Override
                        public Future<Response> get() {
                            return client.get(ib, interceptedRequest, onSuccess, onError);
                        }
                    });
        } else {
            // Without a refreshable provider the future only converts the raw Response and never
            // retries.
            return new TransformingFuture<>(responseFuture, transformer);
        }
    }

    /**
     * Package-private access to the underlying RestClient, for code in this package.
     */
    RestClient getClient() {
        return client;
    }

    public static class Builder extends RegionalClientBuilder<Builder, DiagnoseToolsAsyncClient> {
        private Builder(Service service) {
            super(service);
            // Defaults to the STANDARD signing strategy unless the builder is given another signer
            // factory.
            requestSignerFactory = new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        @Override
        public DiagnoseToolsAsyncClient build(
                @NonNull AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            // Explicit check so that a null provider fails here with the parameter name, before
            // any client setup.
            if (authenticationDetailsProvider == null) {
                throw new NullPointerException("authenticationDetailsProvider");
            }

            // The endpoint is passed last, so the constructor applies it after any region from the
            // provider.
            return new DiagnoseToolsAsyncClient(
                    authenticationDetailsProvider,
                    configuration,
                    clientConfigurator,
                    requestSignerFactory,
                    additionalClientConfigurators,
                    endpoint);
        }
    }
}
