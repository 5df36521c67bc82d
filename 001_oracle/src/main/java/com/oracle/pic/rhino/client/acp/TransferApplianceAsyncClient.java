/*
 * Gives non-blocking access to ten HTTP operations on transfer appliances, each returning a Future
 * at once and optionally reporting to an AsyncHandler. The constructors build one RestClient from
 * the configurators and request signers, then set its endpoint from the provider's region, from an
 * explicit endpoint string, or from both, with the explicit string applied last so it wins. Every
 * operation takes the same path: its converter intercepts the request, builds a
 * WrappedInvocationBuilder and supplies a function that turns the raw JAX-RS Response into the
 * typed response, and the call is then sent as GET, POST or PUT with success and error consumers.
 * When the provider is a RefreshableOnNotAuthenticatedProvider, the handler and the returned
 * future are wrapped in types that can send the same intercepted request again; otherwise the
 * future only applies the transformer. All operations share the one RestClient field, so
 * setEndpoint, setRegion and close act on every later call.
 */
package com.oracle.pic.rhino.client.acp;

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
import com.oracle.pic.rhino.client.acp.internal.http.GenerateEncryptionPassphraseXAConverter;
import com.oracle.pic.rhino.client.acp.internal.http.GetApplianceTransferProgressMetricsConverter;
import com.oracle.pic.rhino.client.acp.internal.http.GetEncryptionPassphraseConverter;
import com.oracle.pic.rhino.client.acp.internal.http.GetNextReceivedTransferApplianceConverter;
import com.oracle.pic.rhino.client.acp.internal.http.ListTransferApplianceUsageConverter;
import com.oracle.pic.rhino.client.acp.internal.http.ListTransferAppliancesConverter;
import com.oracle.pic.rhino.client.acp.internal.http.ShowTransferApplianceConverter;
import com.oracle.pic.rhino.client.acp.internal.http.UpdateTransferApplianceByXALabelAndSerialNoConverter;
import com.oracle.pic.rhino.client.acp.internal.http.UpdateTransferApplianceConverter;
import com.oracle.pic.rhino.client.acp.internal.http.UpdateTransferApplianceSerialNoConverter;
import com.oracle.pic.rhino.client.acp.requests.GenerateEncryptionPassphraseXARequest;
import com.oracle.pic.rhino.client.acp.requests.GetApplianceTransferProgressMetricsRequest;
import com.oracle.pic.rhino.client.acp.requests.GetEncryptionPassphraseRequest;
import com.oracle.pic.rhino.client.acp.requests.GetNextReceivedTransferApplianceRequest;
import com.oracle.pic.rhino.client.acp.requests.ListTransferApplianceUsageRequest;
import com.oracle.pic.rhino.client.acp.requests.ListTransferAppliancesRequest;
import com.oracle.pic.rhino.client.acp.requests.ShowTransferApplianceRequest;
import com.oracle.pic.rhino.client.acp.requests.UpdateTransferApplianceByXALabelAndSerialNoRequest;
import com.oracle.pic.rhino.client.acp.requests.UpdateTransferApplianceRequest;
import com.oracle.pic.rhino.client.acp.requests.UpdateTransferApplianceSerialNoRequest;
import com.oracle.pic.rhino.client.acp.responses.GenerateEncryptionPassphraseXAResponse;
import com.oracle.pic.rhino.client.acp.responses.GetApplianceTransferProgressMetricsResponse;
import com.oracle.pic.rhino.client.acp.responses.GetEncryptionPassphraseResponse;
import com.oracle.pic.rhino.client.acp.responses.GetNextReceivedTransferApplianceResponse;
import com.oracle.pic.rhino.client.acp.responses.ListTransferApplianceUsageResponse;
import com.oracle.pic.rhino.client.acp.responses.ListTransferAppliancesResponse;
import com.oracle.pic.rhino.client.acp.responses.ShowTransferApplianceResponse;
import com.oracle.pic.rhino.client.acp.responses.UpdateTransferApplianceByXALabelAndSerialNoResponse;
import com.oracle.pic.rhino.client.acp.responses.UpdateTransferApplianceResponse;
import com.oracle.pic.rhino.client.acp.responses.UpdateTransferApplianceSerialNoResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Future;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TransferAppliance Async Client implementation. A non-blocking api for interacting with transfer appliances via
 * http asynchronous operations.
 */
public class TransferApplianceAsyncClient implements TransferApplianceAsync {

    /**
     * Shared by all instances; endpoint changes and unknown region ids are logged at info level,
     * and each operation's entry is logged at trace level.
     */
    private static final Logger LOG = LoggerFactory.getLogger(TransferApplianceAsyncClient.class);

    /**
     * Service instance for TransferAppliance.
     */
    public static final Service SERVICE = Services.create("TRANSFERAPPLIANCE", "datatransferservice");

    /**
     * The single RestClient behind every operation, created once in the full constructor and never
     * replaced; it holds the endpoint, the signers and the configuration, so setEndpoint,
     * setRegion and close all act on it and thereby on every call made afterwards.
     */
    private final RestClient client;
    /**
     * Kept after construction because each operation checks it at call time with instanceof
     * RefreshableOnNotAuthenticatedProvider to decide whether to wrap the handler and the future;
     * the constructor also reads the region from it when it is a RegionProvider.
     */
    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;

    /**
     * Construct a client instance using the default configurator.
     * @param authenticationDetailsProvider authentication provider to interact with auth service with
     */
    public TransferApplianceAsyncClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        // Passes null for the configuration; the full constructor hands that null unchanged to
        // RestClientFactory.create.
        this(authenticationDetailsProvider, null);
    }

    /**
     * Construct a client instance.
     * @param authenticationDetailsProvider authentication provider to interact with auth service with
     * @param configuration The client configuration
     */
    public TransferApplianceAsyncClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration) {
        // Passes null for the configurator; the full constructor hands it unchanged to the
        // RestClientFactoryBuilder.
        this(authenticationDetailsProvider, configuration, null);
    }

    /**
     * Construct a client.
     * @param authenticationDetailsProvider authentication provider to interact with auth service with
     * @param configuration The client configuration
     * @param clientConfigurator The client configurator
     */
    public TransferApplianceAsyncClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration, ClientConfigurator clientConfigurator) {
        // Supplies a DefaultRequestSignerFactory with the STANDARD signing strategy as the default
        // signer factory; the constructors from here on accept the wider
        // AbstractAuthenticationDetailsProvider instead of BasicAuthenticationDetailsProvider.
        this(authenticationDetailsProvider, configuration, clientConfigurator,
                new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    /**
     * Construct a client.
     * @param authenticationDetailsProvider authentication provider to interact with auth service with
     * @param configuration The client configuration
     * @param clientConfigurator The client configurator
     * @param defaultRequestSignerFactory The {@link RequestSignerFactory} that is used to construct a
     * {@link RequestSigner} for this client
     */
    public TransferApplianceAsyncClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration, ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory) {
        // Starts from a new empty list of extra configurators, so only clientConfigurator is given
        // to the factory builder.
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory,
                new ArrayList<ClientConfigurator>());
    }

    /**
     * Construct a client.
     * @param authenticationDetailsProvider authentication provider to interact with auth service with
     * @param configuration The client configuration
     * @param clientConfigurator The client configurator
     * @param defaultRequestSignerFactory The {@link RequestSignerFactory} that is used to construct a
     * {@link RequestSigner} for this client
     * @param additionalClientConfigurators Additional client configurators
     */
    public TransferApplianceAsyncClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration, ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            List<ClientConfigurator> additionalClientConfigurators) {
        // A null endpoint leaves the endpoint to the provider's region, if the provider is a
        // RegionProvider with a non-null region; otherwise no endpoint is set during construction.
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory,
                additionalClientConfigurators, null);
    }

    /**
     * Construct a client.
     * @param authenticationDetailsProvider authentication provider to interact with auth service with
     * @param configuration The client configuration
     * @param clientConfigurator The client configurator
     * @param defaultRequestSignerFactory The {@link RequestSignerFactory} that is used to construct a
     * {@link RequestSigner} for this client
     * @param additionalClientConfigurators Additional client configurators
     * @param endpoint The http endpoint
     */
    public TransferApplianceAsyncClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration, ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            List<ClientConfigurator> additionalClientConfigurators, String endpoint) {
        // Fills in one signer factory per signing strategy from
        // DefaultRequestSignerFactory.createDefaultRequestSignerFactories(); the full constructor
        // looks a factory up in this map for every SigningStrategy constant when the provider is a
        // BasicAuthenticationDetailsProvider.
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory,
                DefaultRequestSignerFactory.createDefaultRequestSignerFactories(),
                additionalClientConfigurators, endpoint);
    }

    /**
     * Construct a client.
     * @param authenticationDetailsProvider authentication provider to interact with auth service with
     * @param configuration The client configuration
     * @param clientConfigurator The client configurator
     * @param defaultRequestSignerFactory The {@link RequestSignerFactory} that is used to construct a
     * {@link RequestSigner} for this client
     * @param signingStrategyRequestSignerFactories The request signer factories to use for each signing strategy
     * @param additionalClientConfigurators Additional client configurators
     * @param endpoint The http endpoint
     */
    public TransferApplianceAsyncClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration, ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
            List<ClientConfigurator> additionalClientConfigurators, String endpoint) {
        // Assigned first because the signer creation and the region lookup below read the provider
        // through this field.
        this.authenticationDetailsProvider = authenticationDetailsProvider;
        // The factory is built from the main configurator and the extra list; the
        // ClientConfiguration is kept apart and only given at create time below.
        RestClientFactory restClientFactory = RestClientFactoryBuilder.builder()
                .clientConfigurator(clientConfigurator)
                .additionalClientConfigurators(additionalClientConfigurators)
                .build();
        // The default signer is built for SERVICE whatever kind of provider is used; when the
        // provider is not a BasicAuthenticationDetailsProvider it is the only signer the
        // RestClient receives.
        RequestSigner defaultRequestSigner = defaultRequestSignerFactory.createRequestSigner(
                SERVICE, this.authenticationDetailsProvider);

        // Filled only for BasicAuthenticationDetailsProvider instances; for any other provider it
        // stays empty and is still handed to the RestClient.
        Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();
        if (this.authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            // One entry per SigningStrategy constant, keyed by that constant; each factory is
            // taken from the map by the same constant and builds a signer for SERVICE with the
            // same provider, so the map ends with as many entries as the enum has values.
            for (SigningStrategy s : SigningStrategy.values()) {
                requestSigners.put(s, signingStrategyRequestSignerFactories.get(s).createRequestSigner(SERVICE,
                    authenticationDetailsProvider));
            }
        }

        // The client exists from here on but has no endpoint yet; the region step and the explicit
        // endpoint step that follow are what set it.
        client = restClientFactory.create(defaultRequestSigner, requestSigners, configuration);

        // The region is used only if the provider implements RegionProvider and returns a non-null
        // region; in every other case nothing is set here and only a non-null endpoint argument
        // sets one during construction.
        if (this.authenticationDetailsProvider instanceof RegionProvider) {
            RegionProvider provider = (RegionProvider) this.authenticationDetailsProvider;
            if (provider.getRegion() != null) {
                // Goes through the Region overload, which throws IllegalArgumentException when no
                // endpoint for SERVICE is known in that region; since this runs before the
                // explicit endpoint step, construction ends with that exception in that case even
                // if an endpoint argument was given.
                setRegion(provider.getRegion());

                // Only logs: when both a region and an endpoint are present, the endpoint applied
                // below overwrites the one just set from the region.
                if (endpoint != null) {
                    LOG.info(
                            "Authentication details provider configured for region '{}', "
                                    + "but endpoint specifically set to '{}'. Using endpoint setting instead of region.",
                            provider.getRegion(),
                            endpoint);
                }
            }
        }

        // Runs after the region step, so a non-null endpoint argument replaces any endpoint taken
        // from the region.
        if (endpoint != null) {
            setEndpoint(endpoint);
        }
    }

    /**
     * Create a builder for this client.
     *
     * @return builder
     */
    public static Builder builder() {
        // The builder is given SERVICE, the same Service used for signer creation and region
        // lookups in this class.
        return new Builder(SERVICE);
    }

    /**
     * Every endpoint change, whether from the constructor, from either setRegion overload or from
     * a caller, passes through this method, is logged once at info level and is then handed to the
     * shared RestClient.
     */
    @Override
    public void setEndpoint(String endpoint) {
        LOG.info("Setting endpoint to {}", endpoint);
        // Each operation passes this client to its converter's fromRequest at call time, so
        // requests built after this call see the new endpoint.
        client.setEndpoint(endpoint);
    }

    /**
     * Resolves the endpoint for SERVICE in the given region and sets it; unlike the String
     * overload there is no fallback, so an unknown endpoint is an error and the current endpoint
     * stays as it was.
     */
    @Override
    public void setRegion(Region region) {
        // Region.getEndpoint returns a Guava Optional, absent when no endpoint for SERVICE is
        // known in that region.
        Optional<String> endpoint = region.getEndpoint(SERVICE);
        if (endpoint.isPresent()) {
            setEndpoint(endpoint.get());
        } else {
            // Thrown before setEndpoint runs, so the client keeps whatever endpoint it had; the
            // message names both the service and the region.
            throw new IllegalArgumentException(
                    "Endpoint for " + SERVICE + " is not known in region " + region);
        }
    }

    /**
     * Accepts any case, for example "US-ASHBURN-1" is looked up as "us-ashburn-1"; known regions
     * resolve through the Region overload and anything that ends in IllegalArgumentException falls
     * back to a formatted default endpoint, so this overload does not throw for an unknown id. A
     * null regionId fails at toLowerCase with NullPointerException.
     */
    @Override
    public void setRegion(String regionId) {
        // ignore the given case; the region id is looked up in lower case.
        regionId = regionId.toLowerCase(Locale.ENGLISH);
        // The try covers both Region.fromRegionId and setRegion(region), so an
        // IllegalArgumentException from either one, an unrecognised id or a known region with no
        // endpoint for SERVICE, leads to the fallback below.
        try {
            Region region = Region.fromRegionId(regionId);
            setRegion(region);
        } catch (IllegalArgumentException e) {
            // Logged at info level because the fallback still produces an endpoint; the logged id
            // is already lower-cased.
            LOG.info("Unknown regionId '{}', falling back to default endpoint format", regionId);
            // Region.formatDefaultRegionEndpoint builds the endpoint string from SERVICE and the
            // lower-cased id, so even an id the SDK's Region list does not contain yields an
            // endpoint instead of an error.
            String endpoint = Region.formatDefaultRegionEndpoint(SERVICE, regionId);
            setEndpoint(endpoint);
        }
    }

    /**
     * Passes close straight to the shared RestClient; because every operation uses that one
     * client, closing it affects all of them at once.
     */
    @Override
    public void close() {
        client.close();
    }

    /**
     * Sends the request as a POST whose body is interceptedRequest.getDummyRequestBody() and
     * returns at once with a Future for the typed response. The handler, if given, learns of the
     * outcome through the success and error consumers; Future.get applies the same transformer to
     * the raw Response. With a refreshable provider both paths can resend the identical
     * intercepted request.
     */
    @Override
    
    public Future<GenerateEncryptionPassphraseXAResponse> generateEncryptionPassphraseXA(
        GenerateEncryptionPassphraseXARequest request,
        final AsyncHandler<GenerateEncryptionPassphraseXARequest, GenerateEncryptionPassphraseXAResponse> handler) {
        // Trace level only, so it marks entry into the call without logging the request itself.
        LOG.trace("Called async generateEncryptionPassphraseXA");
        // Interception runs once per call; the intercepted request, not the caller's, is what gets
        // sent, what the consumers receive and what every resend reuses, so resending never runs
        // interception a second time.
        final GenerateEncryptionPassphraseXARequest interceptedRequest =
            GenerateEncryptionPassphraseXAConverter.interceptRequest(request);
        // Built once from the shared client and reused by the first send, by the handler wrapper's
        // retryCall and by the future's supplier; it is captured by the anonymous classes below,
        // so it must stay effectively final.
        WrappedInvocationBuilder ib =
            GenerateEncryptionPassphraseXAConverter.fromRequest(client, interceptedRequest);
        // Converts a raw JAX-RS Response into the typed response; the same function object serves
        // the success consumer that feeds the handler and the future returned to the caller.
        final Function<javax.ws.rs.core.Response, GenerateEncryptionPassphraseXAResponse> transformer =
            GenerateEncryptionPassphraseXAConverter.fromResponse();
        // Starts as the caller's handler, which may be null; it is replaced only when there is a
        // handler to wrap and the provider is refreshable.
        AsyncHandler<GenerateEncryptionPassphraseXARequest, GenerateEncryptionPassphraseXAResponse> handlerToUse =
            handler;
        // With a null handler no wrapper is built, even for a refreshable provider; the returned
        // future is wrapped for resending further down regardless of the handler.
        if (handler != null
            && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // The wrapper receives the provider and the original handler; its retryCall, defined
            // below, is the handler-side path that sends the same request again.
            handlerToUse =
                new RefreshAuthTokenWrappingAsyncHandler<
                    GenerateEncryptionPassphraseXARequest,
                    GenerateEncryptionPassphraseXAResponse>(
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider, handler) {

                    @Override
                    public void retryCall() {
                        // Bound to the wrapper itself (this), not to the caller's handler, so the
                        // outcome of a resent request passes through the wrapper again before
                        // reaching the caller's handler.
                        Consumer<javax.ws.rs.core.Response> onSuccess =
                            new SuccessConsumer<>(this, transformer, interceptedRequest);
                        Consumer<Throwable> onError = new ErrorConsumer<>(this, interceptedRequest);

                        // Same invocation builder, body and intercepted request as the first send;
                        // the Future it returns is dropped, since on this path the result reaches
                        // the caller only through the consumers.
                        client.post(
                            ib,
                            interceptedRequest.getDummyRequestBody(),
                            interceptedRequest,
                            onSuccess,
                            onError);
                    }
                };
        }
        // Created after the wrapper decision so they report to handlerToUse: the wrapper when one
        // was made, otherwise the caller's handler, which may be null.
        Consumer<javax.ws.rs.core.Response> onSuccess =
            new SuccessConsumer<>(handlerToUse, transformer, interceptedRequest);
        // handlerToUse is reassigned above, so the anonymous supplier below cannot capture it; it
        // captures these never-reassigned consumers instead.
        Consumer<Throwable> onError = new ErrorConsumer<>(handlerToUse, interceptedRequest);
        // The POST is started here and the method does not wait for it; this Future is the raw
        // source that the returned future transforms.
        Future<javax.ws.rs.core.Response> responseFuture =
            client.post(
                ib, interceptedRequest.getDummyRequestBody(), interceptedRequest, onSuccess, onError);

        // This check ignores the handler, so a refreshable provider always gets the resending
        // future, with or without a handler.
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // Takes the first response future, the transformer, the provider and a supplier that
            // issues the POST again; the supplier reuses the onSuccess and onError built above, so
            // a resend made through the future also reports to handlerToUse.
            return new RefreshAuthTokenTransformingFuture<>(
                responseFuture,
                transformer,
                (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                new Supplier<java.util.concurrent.Future<javax.ws.rs.core.Response>>() {
                    @Override
                    public java.util.concurrent.Future<javax.ws.rs.core.Response> get() {
                        return client.post(
                            ib,
                            interceptedRequest.getDummyRequestBody(),
                            interceptedRequest,
                            onSuccess,
                            onError);
                    }
                });
        } else {
            // For any other provider the returned future only applies the transformer to the
            // single response; there is no resend path.
            return new TransformingFuture<>(responseFuture, transformer);
        }
    }

    
    /**
     * Sends a GET with no request body, following the same steps as
     * generateEncryptionPassphraseXA: intercept, build the invocation, obtain the transformer,
     * wrap handler and future only for a refreshable provider.
     */
    @Override
    public Future<GetApplianceTransferProgressMetricsResponse> getApplianceTransferProgressMetrics(
        GetApplianceTransferProgressMetricsRequest request,
        final AsyncHandler<
            GetApplianceTransferProgressMetricsRequest, GetApplianceTransferProgressMetricsResponse>
            handler) {
        LOG.trace("Called async getApplianceTransferProgressMetrics");
        // The intercepted request carries the query data the converter uses in fromRequest, and it
        // is captured by both anonymous classes, hence final.
        final GetApplianceTransferProgressMetricsRequest interceptedRequest =
            GetApplianceTransferProgressMetricsConverter.interceptRequest(request);
        WrappedInvocationBuilder ib =
            GetApplianceTransferProgressMetricsConverter.fromRequest(client, interceptedRequest);
        // Declared final because the wrapper's retryCall and the supplier both capture it to build
        // fresh consumers or to be handed to the transforming future.
        final Function<
                javax.ws.rs.core.Response, GetApplianceTransferProgressMetricsResponse>
            transformer = GetApplianceTransferProgressMetricsConverter.fromResponse();
        AsyncHandler<
                GetApplianceTransferProgressMetricsRequest, GetApplianceTransferProgressMetricsResponse>
            handlerToUse = handler;
        if (handler != null
            && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            handlerToUse =
                new RefreshAuthTokenWrappingAsyncHandler<
                    GetApplianceTransferProgressMetricsRequest,
                    GetApplianceTransferProgressMetricsResponse>(
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider, handler) {

                    @Override
                    public void retryCall() {
                        Consumer<javax.ws.rs.core.Response> onSuccess =
                            new SuccessConsumer<>(this, transformer, interceptedRequest);
                        Consumer<Throwable> onError = new ErrorConsumer<>(this, interceptedRequest);

                        // A GET resend passes only the builder, the intercepted request and the
                        // wrapper's consumers, with no body argument, matching the first send
                        // below.
                        client.get(ib, interceptedRequest, onSuccess, onError);
                    }
                };
        }
        Consumer<javax.ws.rs.core.Response> onSuccess =
            new SuccessConsumer<>(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer<>(handlerToUse, interceptedRequest);
        // Each call of this method issues exactly one GET here; further GETs happen only through
        // retryCall or the supplier.
        Future<javax.ws.rs.core.Response> responseFuture =
            client.get(ib, interceptedRequest, onSuccess, onError);

        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenTransformingFuture<>(
                responseFuture,
                transformer,
                (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                new Supplier<java.util.concurrent.Future<javax.ws.rs.core.Response>>() {
                    @Override
                    public java.util.concurrent.Future<javax.ws.rs.core.Response> get() {
                        // Each get() on the supplier starts a fresh GET with the consumers built
                        // for the first attempt, so handlerToUse is notified again for every
                        // resend.
                        return client.get(ib, interceptedRequest, onSuccess, onError);
                    }
                });
        } else {
            // Plain transforming future: get() yields the typed response converted from the one
            // GET made above.
            return new TransformingFuture<>(responseFuture, transformer);
        }
    }

    
    /**
     * Reads through a GET with no body; the typed response reaches the caller either through
     * Future.get, which applies the transformer, or through the handler's success callback, and
     * with a refreshable provider both can come from a resent GET.
     */
    @Override
    public Future<GetEncryptionPassphraseResponse> getEncryptionPassphrase(
        GetEncryptionPassphraseRequest request,
        final AsyncHandler<GetEncryptionPassphraseRequest, GetEncryptionPassphraseResponse> handler) {
        LOG.trace("Called async getEncryptionPassphrase");
        // Every later step uses this intercepted value, so anything the converter adds here is
        // present on the first GET and on every resend.
        final GetEncryptionPassphraseRequest interceptedRequest =
            GetEncryptionPassphraseConverter.interceptRequest(request);
        WrappedInvocationBuilder ib =
            GetEncryptionPassphraseConverter.fromRequest(client, interceptedRequest);
        // The converter supplies both this transformer and the invocation builder, so request and
        // response handling for this operation are kept in one converter class.
        final Function<javax.ws.rs.core.Response, GetEncryptionPassphraseResponse> transformer =
            GetEncryptionPassphraseConverter.fromResponse();
        AsyncHandler<GetEncryptionPassphraseRequest, GetEncryptionPassphraseResponse> handlerToUse =
            handler;
        if (handler != null
            && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            handlerToUse =
                new RefreshAuthTokenWrappingAsyncHandler<
                    GetEncryptionPassphraseRequest, GetEncryptionPassphraseResponse>(
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider, handler) {

                    @Override
                    public void retryCall() {
                        Consumer<javax.ws.rs.core.Response> onSuccess =
                            new SuccessConsumer<>(this, transformer, interceptedRequest);
                        Consumer<Throwable> onError = new ErrorConsumer<>(this, interceptedRequest);

                        client.get(ib, interceptedRequest, onSuccess, onError);
                    }
                };
        }
        // When no wrapper was made and the handler is null, these consumers are given a null
        // handler as is; the future returned below is then the only way to read the result.
        Consumer<javax.ws.rs.core.Response> onSuccess =
            new SuccessConsumer<>(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer<>(handlerToUse, interceptedRequest);
        Future<javax.ws.rs.core.Response> responseFuture =
            client.get(ib, interceptedRequest, onSuccess, onError);

        // Resending through the returned future is decided by the provider type alone, independent
        // of whether a handler was supplied.
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenTransformingFuture<>(
                responseFuture,
                transformer,
                (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                new Supplier<java.util.concurrent.Future<javax.ws.rs.core.Response>>() {
                    @Override
                    public java.util.concurrent.Future<javax.ws.rs.core.Response> get() {
                        return client.get(ib, interceptedRequest, onSuccess, onError);
                    }
                });
        } else {
            // Without a refreshable provider the future converts exactly one Response and never
            // issues another GET.
            return new TransformingFuture<>(responseFuture, transformer);
        }
    }

    
    /**
     * Sends a GET with no body through GetNextReceivedTransferApplianceConverter; each call issues
     * its own request, so two calls made back to back are two independent GETs with separate
     * futures.
     */
    @Override
    public Future<GetNextReceivedTransferApplianceResponse> getNextReceivedTransferAppliance(
        GetNextReceivedTransferApplianceRequest request,
        final AsyncHandler<
            GetNextReceivedTransferApplianceRequest, GetNextReceivedTransferApplianceResponse>
            handler) {
        LOG.trace("Called async getNextReceivedTransferAppliance");
        // Intercepted once here; the same instance is reused by both resend paths below.
        final GetNextReceivedTransferApplianceRequest interceptedRequest =
            GetNextReceivedTransferApplianceConverter.interceptRequest(request);
        WrappedInvocationBuilder ib =
            GetNextReceivedTransferApplianceConverter.fromRequest(client, interceptedRequest);
        final Function<
                javax.ws.rs.core.Response, GetNextReceivedTransferApplianceResponse>
            transformer = GetNextReceivedTransferApplianceConverter.fromResponse();
        // handlerToUse stays a local that is reassigned, which is why the anonymous classes below
        // never refer to it directly.
        AsyncHandler<GetNextReceivedTransferApplianceRequest, GetNextReceivedTransferApplianceResponse>
            handlerToUse = handler;
        if (handler != null
            && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            handlerToUse =
                new RefreshAuthTokenWrappingAsyncHandler<
                    GetNextReceivedTransferApplianceRequest,
                    GetNextReceivedTransferApplianceResponse>(
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider, handler) {

                    @Override
                    public void retryCall() {
                        Consumer<javax.ws.rs.core.Response> onSuccess =
                            new SuccessConsumer<>(this, transformer, interceptedRequest);
                        Consumer<Throwable> onError = new ErrorConsumer<>(this, interceptedRequest);

                        // Resent with the wrapper's own consumers, not the outer onSuccess and
                        // onError, which are declared only after this anonymous class.
                        client.get(ib, interceptedRequest, onSuccess, onError);
                    }
                };
        }
        Consumer<javax.ws.rs.core.Response> onSuccess =
            new SuccessConsumer<>(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer<>(handlerToUse, interceptedRequest);
        // Started before the refresh check, so the first GET is already on its way whichever kind
        // of future is returned.
        Future<javax.ws.rs.core.Response> responseFuture =
            client.get(ib, interceptedRequest, onSuccess, onError);

        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenTransformingFuture<>(
                responseFuture,
                transformer,
                (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                new Supplier<java.util.concurrent.Future<javax.ws.rs.core.Response>>() {
                    @Override
                    public java.util.concurrent.Future<javax.ws.rs.core.Response> get() {
                        // Returns a new Future for each resend; the supplier holds no state of its
                        // own beyond the captured builder, request and consumers.
                        return client.get(ib, interceptedRequest, onSuccess, onError);
                    }
                });
        } else {
            return new TransformingFuture<>(responseFuture, transformer);
        }
    }

    
    /**
     * Sends a GET with no body through ListTransferApplianceUsageConverter and returns
     * immediately; the steps and the choice of wrappers match the other GET operations in this
     * class.
     */
    @Override
    public Future<ListTransferApplianceUsageResponse> listTransferApplianceUsage(
        ListTransferApplianceUsageRequest request,
        final AsyncHandler<ListTransferApplianceUsageRequest, ListTransferApplianceUsageResponse>
            handler) {
        LOG.trace("Called async listTransferApplianceUsage");
        // Interception happens before the invocation builder is made, so fromRequest sees the
        // intercepted request rather than the caller's.
        final ListTransferApplianceUsageRequest interceptedRequest =
            ListTransferApplianceUsageConverter.interceptRequest(request);
        WrappedInvocationBuilder ib =
            ListTransferApplianceUsageConverter.fromRequest(client, interceptedRequest);
        final Function<javax.ws.rs.core.Response, ListTransferApplianceUsageResponse> transformer =
            ListTransferApplianceUsageConverter.fromResponse();
        AsyncHandler<ListTransferApplianceUsageRequest, ListTransferApplianceUsageResponse>
            handlerToUse = handler;
        // Both conditions must hold for wrapping: a non-null handler and a refreshable provider.
        if (handler != null
            && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            handlerToUse =
                new RefreshAuthTokenWrappingAsyncHandler<
                    ListTransferApplianceUsageRequest, ListTransferApplianceUsageResponse>(
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider, handler) {

                    @Override
                    public void retryCall() {
                        Consumer<javax.ws.rs.core.Response> onSuccess =
                            new SuccessConsumer<>(this, transformer, interceptedRequest);
                        Consumer<Throwable> onError = new ErrorConsumer<>(this, interceptedRequest);

                        // The retried GET reuses ib and interceptedRequest, so it targets the same
                        // path and parameters as the first attempt.
                        client.get(ib, interceptedRequest, onSuccess, onError);
                    }
                };
        }
        Consumer<javax.ws.rs.core.Response> onSuccess =
            new SuccessConsumer<>(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer<>(handlerToUse, interceptedRequest);
        Future<javax.ws.rs.core.Response> responseFuture =
            client.get(ib, interceptedRequest, onSuccess, onError);

        // The provider is cast once more here for the transforming future; the instanceof check
        // just above guarantees the cast succeeds.
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenTransformingFuture<>(
                responseFuture,
                transformer,
                (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                new Supplier<java.util.concurrent.Future<javax.ws.rs.core.Response>>() {
                    @Override
                    public java.util.concurrent.Future<javax.ws.rs.core.Response> get() {
                        return client.get(ib, interceptedRequest, onSuccess, onError);
                    }
                });
        } else {
            return new TransformingFuture<>(responseFuture, transformer);
        }
    }

    
    /**
     * Makes one GET per call, plus any resend; this method contains no loop over pages, so further
     * results need further calls from the caller.
     */
    @Override
    public Future<ListTransferAppliancesResponse> listTransferAppliances(
        ListTransferAppliancesRequest request,
        final AsyncHandler<ListTransferAppliancesRequest, ListTransferAppliancesResponse> handler) {
        LOG.trace("Called async listTransferAppliances");
        // The intercepted request is what the consumers receive along with each response or error.
        final ListTransferAppliancesRequest interceptedRequest =
            ListTransferAppliancesConverter.interceptRequest(request);
        WrappedInvocationBuilder ib =
            ListTransferAppliancesConverter.fromRequest(client, interceptedRequest);
        final Function<javax.ws.rs.core.Response, ListTransferAppliancesResponse> transformer =
            ListTransferAppliancesConverter.fromResponse();
        // The handler type pairs this operation's request and response, so the wrapper and
        // consumers below are typed for this operation.
        AsyncHandler<ListTransferAppliancesRequest, ListTransferAppliancesResponse> handlerToUse =
            handler;
        if (handler != null
            && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            handlerToUse =
                new RefreshAuthTokenWrappingAsyncHandler<
                    ListTransferAppliancesRequest, ListTransferAppliancesResponse>(
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider, handler) {

                    @Override
                    public void retryCall() {
                        Consumer<javax.ws.rs.core.Response> onSuccess =
                            new SuccessConsumer<>(this, transformer, interceptedRequest);
                        Consumer<Throwable> onError = new ErrorConsumer<>(this, interceptedRequest);

                        // A resend from the wrapper reports through SuccessConsumer and
                        // ErrorConsumer bound to the wrapper, as in the other operations.
                        client.get(ib, interceptedRequest, onSuccess, onError);
                    }
                };
        }
        Consumer<javax.ws.rs.core.Response> onSuccess =
            new SuccessConsumer<>(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer<>(handlerToUse, interceptedRequest);
        // The response future from the first GET; the returned future reads from it before any
        // resend.
        Future<javax.ws.rs.core.Response> responseFuture =
            client.get(ib, interceptedRequest, onSuccess, onError);

        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenTransformingFuture<>(
                responseFuture,
                transformer,
                (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                new Supplier<java.util.concurrent.Future<javax.ws.rs.core.Response>>() {
                    @Override
                    public java.util.concurrent.Future<javax.ws.rs.core.Response> get() {
                        // Issues the GET again with the original consumers when the transforming
                        // future asks for a resend.
                        return client.get(ib, interceptedRequest, onSuccess, onError);
                    }
                });
        } else {
            return new TransformingFuture<>(responseFuture, transformer);
        }
    }

    
    /**
     * Sends a GET with no body through ShowTransferApplianceConverter; as elsewhere, the method
     * returns before the response arrives and the typed result comes through the future or the
     * handler.
     */
    @Override
    public Future<ShowTransferApplianceResponse> showTransferAppliance(
        ShowTransferApplianceRequest request,
        final AsyncHandler<ShowTransferApplianceRequest, ShowTransferApplianceResponse> handler) {
        LOG.trace("Called async showTransferAppliance");
        // Captured by the anonymous wrapper and supplier, so it is declared final and the same
        // object is used for every attempt.
        final ShowTransferApplianceRequest interceptedRequest =
            ShowTransferApplianceConverter.interceptRequest(request);
        WrappedInvocationBuilder ib =
            ShowTransferApplianceConverter.fromRequest(client, interceptedRequest);
        final Function<javax.ws.rs.core.Response, ShowTransferApplianceResponse> transformer =
            ShowTransferApplianceConverter.fromResponse();
        AsyncHandler<ShowTransferApplianceRequest, ShowTransferApplianceResponse> handlerToUse =
            handler;
        if (handler != null
            && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // The wrapper is an anonymous subclass because retryCall must know which HTTP verb and
            // arguments this operation uses, here a GET without body.
            handlerToUse =
                new RefreshAuthTokenWrappingAsyncHandler<
                    ShowTransferApplianceRequest, ShowTransferApplianceResponse>(
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider, handler) {

                    @Override
                    public void retryCall() {
                        Consumer<javax.ws.rs.core.Response> onSuccess =
                            new SuccessConsumer<>(this, transformer, interceptedRequest);
                        Consumer<Throwable> onError = new ErrorConsumer<>(this, interceptedRequest);

                        client.get(ib, interceptedRequest, onSuccess, onError);
                    }
                };
        }
        Consumer<javax.ws.rs.core.Response> onSuccess =
            new SuccessConsumer<>(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer<>(handlerToUse, interceptedRequest);
        // One GET is issued here on every call, whichever future type is returned.
        Future<javax.ws.rs.core.Response> responseFuture =
            client.get(ib, interceptedRequest, onSuccess, onError);

        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenTransformingFuture<>(
                responseFuture,
                transformer,
                (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                new Supplier<java.util.concurrent.Future<javax.ws.rs.core.Response>>() {
                    @Override
                    public java.util.concurrent.Future<javax.ws.rs.core.Response> get() {
                        return client.get(ib, interceptedRequest, onSuccess, onError);
                    }
                });
        } else {
            // Returned when the provider is not refreshable; it converts the single Response with
            // ShowTransferApplianceConverter's transformer.
            return new TransformingFuture<>(responseFuture, transformer);
        }
    }

    
    /**
     * Sends a PUT whose body is interceptedRequest.getUpdateTransferApplianceDetails(); the body
     * getter is called anew on each send, so the first send and every resend use whatever it
     * returns at that moment.
     */
    @Override
    public Future<UpdateTransferApplianceResponse> updateTransferAppliance(
        UpdateTransferApplianceRequest request,
        final AsyncHandler<UpdateTransferApplianceRequest, UpdateTransferApplianceResponse> handler) {
        LOG.trace("Called async updateTransferAppliance");
        // The body is read from this intercepted request, not from the caller's original, on every
        // send.
        final UpdateTransferApplianceRequest interceptedRequest =
            UpdateTransferApplianceConverter.interceptRequest(request);
        WrappedInvocationBuilder ib =
            UpdateTransferApplianceConverter.fromRequest(client, interceptedRequest);
        final Function<javax.ws.rs.core.Response, UpdateTransferApplianceResponse> transformer =
            UpdateTransferApplianceConverter.fromResponse();
        AsyncHandler<UpdateTransferApplianceRequest, UpdateTransferApplianceResponse> handlerToUse =
            handler;
        if (handler != null
            && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // The wrapper's retryCall repeats the PUT, including the body, for this operation.
            handlerToUse =
                new RefreshAuthTokenWrappingAsyncHandler<
                    UpdateTransferApplianceRequest, UpdateTransferApplianceResponse>(
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider, handler) {

                    @Override
                    public void retryCall() {
                        Consumer<javax.ws.rs.core.Response> onSuccess =
                            new SuccessConsumer<>(this, transformer, interceptedRequest);
                        Consumer<Throwable> onError = new ErrorConsumer<>(this, interceptedRequest);

                        // A resend reads the body from the intercepted request again rather than
                        // reusing a stored copy.
                        client.put(
                            ib,
                            interceptedRequest.getUpdateTransferApplianceDetails(),
                            interceptedRequest,
                            onSuccess,
                            onError);
                    }
                };
        }
        Consumer<javax.ws.rs.core.Response> onSuccess =
            new SuccessConsumer<>(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer<>(handlerToUse, interceptedRequest);
        // The first PUT starts here; its future is the one the returned future transforms.
        Future<javax.ws.rs.core.Response> responseFuture =
            client.put(
                ib,
                interceptedRequest.getUpdateTransferApplianceDetails(),
                interceptedRequest,
                onSuccess,
                onError);

        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenTransformingFuture<>(
                responseFuture,
                transformer,
                (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                new Supplier<java.util.concurrent.Future<javax.ws.rs.core.Response>>() {
                    @Override
                    public java.util.concurrent.Future<javax.ws.rs.core.Response> get() {
                        // The supplier's resend also calls getUpdateTransferApplianceDetails
                        // again, with the consumers built for the first attempt.
                        return client.put(
                            ib,
                            interceptedRequest.getUpdateTransferApplianceDetails(),
                            interceptedRequest,
                            onSuccess,
                            onError);
                    }
                });
        } else {
            // Without a refreshable provider there is one PUT per call and the returned future
            // only transforms its Response.
            return new TransformingFuture<>(responseFuture, transformer);
        }
    }

    
    /**
     * Sends a PUT through UpdateTransferApplianceByXALabelAndSerialNoConverter with the body from
     * getUpdateTransferApplianceDetails, the same getter name updateTransferAppliance uses; within
     * this method the difference from that operation lies in the converter and the request and
     * response types.
     */
    @Override
    public Future<UpdateTransferApplianceByXALabelAndSerialNoResponse>
    updateTransferApplianceByXALabelAndSerialNo(
        UpdateTransferApplianceByXALabelAndSerialNoRequest request,
        final AsyncHandler<
            UpdateTransferApplianceByXALabelAndSerialNoRequest,
            UpdateTransferApplianceByXALabelAndSerialNoResponse>
            handler) {
        LOG.trace("Called async updateTransferApplianceByXALabelAndSerialNo");
        // Intercepted once; the converter's fromRequest below builds the invocation from this
        // intercepted value.
        final UpdateTransferApplianceByXALabelAndSerialNoRequest interceptedRequest =
            UpdateTransferApplianceByXALabelAndSerialNoConverter.interceptRequest(request);
        WrappedInvocationBuilder ib =
            UpdateTransferApplianceByXALabelAndSerialNoConverter.fromRequest(client, interceptedRequest);
        // Provided by the same converter as the invocation builder, so request building and
        // response parsing for this operation stay paired.
        final Function<
            javax.ws.rs.core.Response, UpdateTransferApplianceByXALabelAndSerialNoResponse>
            transformer =
            UpdateTransferApplianceByXALabelAndSerialNoConverter.fromResponse();
        AsyncHandler<
            UpdateTransferApplianceByXALabelAndSerialNoRequest,
            UpdateTransferApplianceByXALabelAndSerialNoResponse>
            handlerToUse = handler;
        if (handler != null
            && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            handlerToUse =
                new RefreshAuthTokenWrappingAsyncHandler<
                    UpdateTransferApplianceByXALabelAndSerialNoRequest,
                    UpdateTransferApplianceByXALabelAndSerialNoResponse>(
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider, handler) {

                    @Override
                    public void retryCall() {
                        Consumer<javax.ws.rs.core.Response> onSuccess =
                            new SuccessConsumer<>(this, transformer, interceptedRequest);
                        Consumer<Throwable> onError = new ErrorConsumer<>(this, interceptedRequest);

                        // Resent as a PUT with the same builder, body getter and intercepted
                        // request, reporting to the wrapper.
                        client.put(
                            ib,
                            interceptedRequest.getUpdateTransferApplianceDetails(),
                            interceptedRequest,
                            onSuccess,
                            onError);
                    }
                };
        }
        Consumer<javax.ws.rs.core.Response> onSuccess =
            new SuccessConsumer<>(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer<>(handlerToUse, interceptedRequest);
        // The first PUT is started here before the provider check decides how the returned future
        // behaves.
        Future<javax.ws.rs.core.Response> responseFuture =
            client.put(
                ib,
                interceptedRequest.getUpdateTransferApplianceDetails(),
                interceptedRequest,
                onSuccess,
                onError);

        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenTransformingFuture<>(
                responseFuture,
                transformer,
                (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                new Supplier<java.util.concurrent.Future<javax.ws.rs.core.Response>>() {
                    @Override
                    public java.util.concurrent.Future<javax.ws.rs.core.Response> get() {
                        // Each resend through the supplier issues a new PUT and returns its Future
                        // to the transforming future.
                        return client.put(
                            ib,
                            interceptedRequest.getUpdateTransferApplianceDetails(),
                            interceptedRequest,
                            onSuccess,
                            onError);
                    }
                });
        } else {
            return new TransformingFuture<>(responseFuture, transformer);
        }
    }

    
    /**
     * Sends a PUT whose body is interceptedRequest.getTransferApplianceSerialNo(); otherwise it
     * follows the same intercept, build, transform and optional wrapping steps as the other PUT
     * operations.
     */
    @Override
    public Future<UpdateTransferApplianceSerialNoResponse> updateTransferApplianceSerialNo(
        UpdateTransferApplianceSerialNoRequest request,
        final AsyncHandler<UpdateTransferApplianceSerialNoRequest, UpdateTransferApplianceSerialNoResponse>
            handler) {
        LOG.trace("Called async updateTransferApplianceSerialNo");
        // The body passed on every send is read from this intercepted request.
        final UpdateTransferApplianceSerialNoRequest interceptedRequest =
            UpdateTransferApplianceSerialNoConverter.interceptRequest(request);
        WrappedInvocationBuilder ib =
            UpdateTransferApplianceSerialNoConverter.fromRequest(client, interceptedRequest);
        final Function<
                javax.ws.rs.core.Response, UpdateTransferApplianceSerialNoResponse>
            transformer = UpdateTransferApplianceSerialNoConverter.fromResponse();
        AsyncHandler<UpdateTransferApplianceSerialNoRequest, UpdateTransferApplianceSerialNoResponse>
            handlerToUse = handler;
        if (handler != null
            && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            handlerToUse =
                new RefreshAuthTokenWrappingAsyncHandler<
                    UpdateTransferApplianceSerialNoRequest,
                    UpdateTransferApplianceSerialNoResponse>(
                    (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider, handler) {

                    @Override
                    public void retryCall() {
                        Consumer<javax.ws.rs.core.Response> onSuccess =
                            new SuccessConsumer<>(this, transformer, interceptedRequest);
                        Consumer<Throwable> onError = new ErrorConsumer<>(this, interceptedRequest);

                        // A resend from the wrapper reads getTransferApplianceSerialNo again and
                        // uses the wrapper-bound consumers.
                        client.put(
                            ib,
                            interceptedRequest.getTransferApplianceSerialNo(),
                            interceptedRequest,
                            onSuccess,
                            onError);
                    }
                };
        }
        Consumer<javax.ws.rs.core.Response> onSuccess =
            new SuccessConsumer<>(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer<>(handlerToUse, interceptedRequest);
        // Starts the first PUT with the serial number value as its body; the call returns without
        // waiting.
        Future<javax.ws.rs.core.Response> responseFuture =
            client.put(
                ib, interceptedRequest.getTransferApplianceSerialNo(), interceptedRequest, onSuccess, onError);

        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenTransformingFuture<>(
                responseFuture,
                transformer,
                (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
                new Supplier<java.util.concurrent.Future<javax.ws.rs.core.Response>>() {
                    @Override
                    public java.util.concurrent.Future<javax.ws.rs.core.Response> get() {
                        // Resending through the supplier reuses the first attempt's consumers, so
                        // handlerToUse is notified for each resend as well.
                        return client.put(
                            ib,
                            interceptedRequest.getTransferApplianceSerialNo(),
                            interceptedRequest,
                            onSuccess,
                            onError);
                    }
                });
        } else {
            // Single-attempt future for providers that are not refreshable.
            return new TransformingFuture<>(responseFuture, transformer);
        }
    }

    /**
     * Package-private accessor returning the live shared RestClient, not a copy; anything done to
     * it affects every operation of this instance.
     */
    RestClient getClient() {
        return client;
    }

    /**
     * Collects the inherited RegionalClientBuilder settings (configuration, configurator, extra
     * configurators, endpoint and signer factory) and passes them to the six-argument constructor,
     * which adds the default per-strategy signer factories.
     */
    public static class Builder extends RegionalClientBuilder<Builder, TransferApplianceAsyncClient> {
        /**
         * Private, so a Builder is obtained only through TransferApplianceAsyncClient.builder().
         */
        private Builder(Service service) {
            super(service);

            // Starts with the same STANDARD default signer factory that the shorter constructors
            // use.
            requestSignerFactory = new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        @Override
        public TransferApplianceAsyncClient build(
                @NonNull AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            // A null provider ends here with a NullPointerException whose message is the parameter
            // name, before any RestClient is built.
            if (authenticationDetailsProvider == null) {
                throw new NullPointerException("authenticationDetailsProvider");
            }
            // No region argument is passed; the constructor reads a region only from the provider
            // when it is a RegionProvider, and a non-null endpoint from the builder overrides it.
            return new TransferApplianceAsyncClient(
                    authenticationDetailsProvider,
                    configuration,
                    clientConfigurator,
                    requestSignerFactory,
                    additionalClientConfigurators,
                    endpoint);
        }
    }
}
