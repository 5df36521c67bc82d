/*
 * Asynchronous client for the appliance service: the constructors build one signed RestClient and
 * point it at an endpoint, and each operation sends one HTTP call through that client. Every
 * operation runs the same pipeline: the converter intercepts the request, builds a reusable
 * invocation and supplies a transformer from the raw Response to the typed response. Success and
 * error consumers then feed the caller's handler, and the returned future converts the Response
 * lazily. When the authentication provider is refreshable, both the handler and the future get a
 * way to reissue the identical call after a token refresh. The client field and the provider are
 * the only state the operations share, and the endpoint chosen by setEndpoint or setRegion applies
 * to every later call.
 */
package com.oracle.pic.rhino.client.ims;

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
import com.oracle.pic.rhino.client.ims.internal.http.AddApplianceConverter;
import com.oracle.pic.rhino.client.ims.internal.http.AssignApplianceConverter;
import com.oracle.pic.rhino.client.ims.internal.http.GetApplianceBySerialConverter;
import com.oracle.pic.rhino.client.ims.internal.http.ListApplianceConverter;
import com.oracle.pic.rhino.client.ims.internal.http.RotateBiosPasswordConverter;
import com.oracle.pic.rhino.client.ims.internal.http.UnassignApplianceConverter;
import com.oracle.pic.rhino.client.ims.internal.http.UpdateApplianceConverter;
import com.oracle.pic.rhino.client.ims.requests.AddApplianceRequest;
import com.oracle.pic.rhino.client.ims.requests.AssignApplianceRequest;
import com.oracle.pic.rhino.client.ims.requests.GetApplianceBySerialRequest;
import com.oracle.pic.rhino.client.ims.requests.ListApplianceRequest;
import com.oracle.pic.rhino.client.ims.requests.RotateBiosPasswordRequest;
import com.oracle.pic.rhino.client.ims.requests.UnassignApplianceRequest;
import com.oracle.pic.rhino.client.ims.requests.UpdateApplianceRequest;
import com.oracle.pic.rhino.client.ims.responses.AddApplianceResponse;
import com.oracle.pic.rhino.client.ims.responses.AssignApplianceResponse;
import com.oracle.pic.rhino.client.ims.responses.GetApplianceBySerialResponse;
import com.oracle.pic.rhino.client.ims.responses.ListApplianceResponse;
import com.oracle.pic.rhino.client.ims.responses.RotateBiosPasswordResponse;
import com.oracle.pic.rhino.client.ims.responses.UnassignApplianceResponse;
import com.oracle.pic.rhino.client.ims.responses.UpdateApplianceResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Future;

import javax.ws.rs.core.Response;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements ApplianceAsync over a single RestClient that lives as long as this object; close
 * releases it, so no operation should be started after close.
 */
public class ApplianceAsyncClient implements ApplianceAsync {
    private static final Logger LOG = LoggerFactory.getLogger(ApplianceAsyncClient.class);

    /**
     * Service identity passed to every request signer, used by setRegion to look up the regional
     * endpoint and used to format the fallback endpoint for unknown region ids.
     */
    public static final Service SERVICE = Services.create("APPLIANCE", "datatransferservice");

    /**
     * The only transport for every operation and every retry; setEndpoint mutates it in place, so
     * an endpoint change affects calls made afterwards, including retries of earlier requests.
     */
    private final RestClient client;

    /**
     * Kept so each operation can test at call time whether the provider is a
     * RefreshableOnNotAuthenticatedProvider, which decides whether handlers and futures are
     * wrapped for token-refresh retries.
     */
    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;

    /**
     * Shortest form: no configuration, no configurator and, further down the chain, STANDARD
     * signing, an empty extra-configurator list and no explicit endpoint.
     */
    public ApplianceAsyncClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        this(authenticationDetailsProvider, null);
    }

    public ApplianceAsyncClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration) {
        // Passes a null ClientConfigurator, leaving the RestClientFactoryBuilder with no primary
        // configurator.
        this(authenticationDetailsProvider, configuration, null);
    }

    public ApplianceAsyncClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration, ClientConfigurator clientConfigurator) {
        // Chooses STANDARD as the default signing strategy for requests that do not ask for
        // another one.
        this(authenticationDetailsProvider, configuration, clientConfigurator,
                new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    public ApplianceAsyncClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration, ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory) {
        // An empty mutable list is supplied so the factory builder never receives null for the
        // additional configurators.
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory,
                new ArrayList<>());
    }

    public ApplianceAsyncClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration, ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory, List<ClientConfigurator> additionalClientConfigurators) {
        // A null endpoint means the target address can only come from the provider's region, if it
        // implements RegionProvider and has one.
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory,
                additionalClientConfigurators, null);
    }

    public ApplianceAsyncClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration, ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory, List<ClientConfigurator> additionalClientConfigurators,
            String endpoint) {
        // Fills in the per-strategy signer factories from DefaultRequestSignerFactory, which the
        // widest constructor needs for BasicAuthenticationDetailsProvider instances.
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory,
                DefaultRequestSignerFactory.createDefaultRequestSignerFactories(), additionalClientConfigurators,
                endpoint);
    }

    /**
     * Widest constructor, the one the Builder path ends in: it builds the transport, the signers
     * and then the endpoint, in that order, because setRegion and setEndpoint act on the client
     * field created here.
     */
    public ApplianceAsyncClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration, ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
            List<ClientConfigurator> additionalClientConfigurators, String endpoint) {
        this.authenticationDetailsProvider = authenticationDetailsProvider;
        // The factory combines the primary configurator with the additional ones; it only produces
        // clients and is not kept.
        RestClientFactory restClientFactory = RestClientFactoryBuilder.builder().clientConfigurator(clientConfigurator)
                .additionalClientConfigurators(additionalClientConfigurators).build();

        // The default signer signs any request that does not select a specific SigningStrategy.
        RequestSigner defaultRequestSigner = defaultRequestSignerFactory.createRequestSigner(
                SERVICE, this.authenticationDetailsProvider);
        Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();
        // Per-strategy signers are created only for basic providers; any other
        // AbstractAuthenticationDetailsProvider leaves the map empty and relies on the default
        // signer alone.
        if (this.authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            for (SigningStrategy s : SigningStrategy.values()) {
                // Every SigningStrategy value must have an entry in the supplied map; a missing
                // one makes get return null and the chained createRequestSigner call throws
                // NullPointerException.
                requestSigners.put(s, signingStrategyRequestSignerFactories.get(s)
                        .createRequestSigner(SERVICE, authenticationDetailsProvider));
            }
        }
        // The configuration may be null here when one of the shorter constructors was used.
        this.client = restClientFactory.create(defaultRequestSigner, requestSigners, configuration);

        // A provider that also carries a region sets the endpoint from that region first, so a
        // client built without an explicit endpoint is still usable.
        if (this.authenticationDetailsProvider instanceof RegionProvider) {
            RegionProvider provider = (RegionProvider) this.authenticationDetailsProvider;
            if (provider.getRegion() != null) {
                // Throws IllegalArgumentException if the service has no known endpoint in that
                // region, which aborts construction unless an endpoint was also given is not the
                // case: the exception escapes before the explicit endpoint is applied.
                setRegion(provider.getRegion());
                // an explicitly set endpoint takes precedence over the region
                if (endpoint != null) {
                    LOG.info("Authentication details provider configured for region '{}', but endpoint specifically set to '{}'. Using endpoint setting instead of region.", provider.getRegion(), endpoint);
                }
            }
        }

        // Applied after the region step so it overwrites the region-derived endpoint; with both
        // present the client ends up on the explicit endpoint, matching the log message above.
        if (endpoint != null) {
            setEndpoint(endpoint);
        }
    }

    /**
     * Builder preset with this client's SERVICE and the STANDARD signer factory.
     */
    public static ApplianceAsyncClient.Builder builder() {
        return new Builder(SERVICE);
    }

    @Override
    public void setEndpoint(String endpoint) {
        // Delegates straight to the shared client; every later operation, and any retry still
        // pending, goes to this endpoint.
        LOG.info("Setting endpoint to {}", endpoint);
        this.client.setEndpoint(endpoint);
    }

    @Override
    public void setRegion(Region region) {
        // if endpoint is not known, this will throw an IllegalArgumentException
        Optional<String> endpoint = region.getEndpoint(SERVICE);
        // Region.getEndpoint returns an Optional, and an empty one means the region has no
        // registered endpoint for SERVICE.
        if (endpoint.isPresent()) {
            setEndpoint(endpoint.get());
        } else {
            throw new IllegalArgumentException(
                    "Endpoint for " + SERVICE + " is not known in region " + region);
        }
    }

    @Override
    public void setRegion(String regionId) {
        // Locale.ENGLISH keeps lower-casing independent of the JVM default locale, where rules
        // such as the Turkish dotted and dotless i would change the id; for example "US-PHOENIX-1"
        // becomes "us-phoenix-1".
        regionId = regionId.toLowerCase(Locale.ENGLISH);
        try {
            // fromRegionId throws IllegalArgumentException for an id it does not know; the
            // IllegalArgumentException thrown by setRegion(Region) for a known region without this
            // service's endpoint is caught by the same handler, so both cases fall back to the
            // default endpoint format.
            Region region = Region.fromRegionId(regionId);
            setRegion(region);
        } catch (IllegalArgumentException e) {
            // fallback to default endpoint
            LOG.info("Unknown regionId '{}', falling back to default endpoint format", regionId);
            // Builds the endpoint from the service and the lower-cased id instead of failing, so
            // an unrecognized region id still yields a usable client if that host exists.
            String endpoint = Region.formatDefaultRegionEndpoint(SERVICE, regionId);
            setEndpoint(endpoint);
        }
    }

    @Override
    public void close() {
        // Releases the shared RestClient; this client holds no other resources.
        this.client.close();
    }

    /**
     * Create a new appliance.
     *
     * <p>
     *
     * @param request The request object containing the details to send to Oracle Cloud
     *     Infrastructure.
     * @param handler The request handler to invoke upon completion, may be null. If the
     *     authentication details provider passed in implements {@link
     *     RefreshableOnNotAuthenticatedProvider}, the handler is wrapped so that the call is
     *     retried after the token is refreshed.
     * @return A Future that can be used to get the response.
     */
    @Override
    public Future<AddApplianceResponse> addAppliance(final AddApplianceRequest request,
            final AsyncHandler<AddApplianceRequest, AddApplianceResponse> handler) {
        // Trace-level only, so this line has no cost unless trace logging is enabled.
        LOG.trace("Called async addAppliance");
        // The intercepted request, not the caller's original, is used for building, sending, both
        // consumers and every retry.
        final AddApplianceRequest interceptedRequest = AddApplianceConverter.interceptRequest(request);
        // Built once and captured by the retry paths, so a retry reuses the same target path,
        // query and headers as the first attempt.
        final WrappedInvocationBuilder ib =
                AddApplianceConverter.fromRequest(client, interceptedRequest);
        // Converts the raw javax.ws.rs Response into AddApplianceResponse; shared by the
        // consumers, the retry consumers and the returned future.
        final Function<javax.ws.rs.core.Response, AddApplianceResponse> transformer =
                AddApplianceConverter.fromResponse();

        AsyncHandler<AddApplianceRequest, AddApplianceResponse> handlerToUse = handler;
        // A null handler is never wrapped: the caller then gets results only through the returned
        // future.
        if (handler != null
                && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // The wrapper lets the library refresh the token and call retryCall when the first
            // attempt is rejected as not authenticated.
            handlerToUse =
                    new RefreshAuthTokenWrappingAsyncHandler<AddApplianceRequest, AddApplianceResponse>(
                            (RefreshableOnNotAuthenticatedProvider<?>)
                                    authenticationDetailsProvider,
                            handler) {
                        @Override
                        public void retryCall() {
                            // The retry's consumers report to this wrapper instead of the raw
                            // handler, so the outcome of the retried call also passes through the
                            // refresh logic.
                            Consumer<javax.ws.rs.core.Response> onSuccess =
                                    new SuccessConsumer<AddApplianceRequest, AddApplianceResponse>(
                                            this, transformer, interceptedRequest);
                            Consumer<Throwable> onError =
                                    new ErrorConsumer<AddApplianceRequest, AddApplianceResponse>(
                                            this, interceptedRequest);

                            // Reissues the identical POST: same invocation, same appliance body,
                            // same intercepted request.
                            ApplianceAsyncClient.this.client.post(
                                    ib,
                                    interceptedRequest.getAppliance(),
                                    interceptedRequest,
                                    onSuccess,
                                    onError);
                        }
                    };
        }

        // Bound to handlerToUse, so with a refreshable provider and a non-null handler the
        // callbacks go to the wrapper; with a null handler the consumer is built around null.
        final Consumer<javax.ws.rs.core.Response> onSuccess =
                new SuccessConsumer<>(handlerToUse, transformer, interceptedRequest);
        final Consumer<Throwable> onError =
                new ErrorConsumer<>(handlerToUse, interceptedRequest);
        // Sends the POST with getAppliance as the body; the consumers fire on completion and the
        // raw future is wrapped below.
        Future<javax.ws.rs.core.Response> responseFuture =
                client.post(
                        ib, interceptedRequest.getAppliance(), interceptedRequest, onSuccess, onError);

        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // The refreshing future transforms the Response on get and can reissue the call
            // through the supplier after a token refresh.
            return new RefreshAuthTokenTransformingFuture<>(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider<?>) authenticationDetailsProvider,
                    new Supplier<Future<javax.ws.rs.core.Response>>() {
                        @Override
                        public Future<javax.ws.rs.core.Response> get() {
                            // The supplier reuses the original consumers, so a retry triggered
                            // through the future still notifies handlerToUse.
                            return ApplianceAsyncClient.this.client.post(
                                    ib,
                                    interceptedRequest.getAppliance(),
                                    interceptedRequest,
                                    onSuccess,
                                    onError);
                        }
                    });
        }

        // Non-refreshable providers get a plain future that applies the transformer to the
        // Response when read.
        return new TransformingFuture<>(responseFuture, transformer);
    }

    /**
     * Assigns a deployment to an appliance.
     *
     * <p>
     *
     * @param request The request object containing the details to send to Oracle Cloud
     *     Infrastructure.
     * @param handler The request handler to invoke upon completion, may be null. If the
     *     authentication details provider passed in implements {@link
     *     RefreshableOnNotAuthenticatedProvider}, the handler is wrapped so that the call is
     *     retried after the token is refreshed.
     * @return A Future that can be used to get the response.
     */
    @Override
    public Future<AssignApplianceResponse> assignAppliance(final AssignApplianceRequest request,
            final AsyncHandler<AssignApplianceRequest, AssignApplianceResponse> handler) {
        // Same pipeline as addAppliance, with getDeployment as the POST body in place of the
        // appliance.
        LOG.trace("Called async assignAppliance");
        final AssignApplianceRequest interceptedRequest =
                AssignApplianceConverter.interceptRequest(request);
        // Invocation built once from the intercepted request and reused by both retry paths below.
        final WrappedInvocationBuilder ib =
                AssignApplianceConverter.fromRequest(client, interceptedRequest);
        final Function<javax.ws.rs.core.Response, AssignApplianceResponse> transformer =
                AssignApplianceConverter.fromResponse();

        AsyncHandler<AssignApplianceRequest, AssignApplianceResponse> handlerToUse = handler;
        // Wrapping happens only when both conditions hold; a null handler leaves results to the
        // future alone.
        if (handler != null
                && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            handlerToUse =
                    new RefreshAuthTokenWrappingAsyncHandler<AssignApplianceRequest, AssignApplianceResponse>(
                            (RefreshableOnNotAuthenticatedProvider<?>)
                                    authenticationDetailsProvider,
                            handler) {
                        @Override
                        public void retryCall() {
                            // Consumers bound to the wrapper itself, so a retried call's result or
                            // error flows through the refresh logic again.
                            Consumer<javax.ws.rs.core.Response> onSuccess =
                                    new SuccessConsumer<
                                            AssignApplianceRequest, AssignApplianceResponse>(
                                            this, transformer, interceptedRequest);
                            Consumer<Throwable> onError =
                                    new ErrorConsumer<AssignApplianceRequest, AssignApplianceResponse>(
                                            this, interceptedRequest);

                            // Retry body is getDeployment, the same payload as the first attempt.
                            ApplianceAsyncClient.this.client.post(
                                    ib,
                                    interceptedRequest.getDeployment(),
                                    interceptedRequest,
                                    onSuccess,
                                    onError);
                        }
                    };
        }

        // The consumers for the first attempt use handlerToUse, which is the raw handler unless it
        // was wrapped above.
        final Consumer<javax.ws.rs.core.Response> onSuccess =
                new SuccessConsumer<>(handlerToUse, transformer, interceptedRequest);
        final Consumer<Throwable> onError =
                new ErrorConsumer<>(handlerToUse, interceptedRequest);
        // First attempt: POST of the deployment with the shared invocation and consumers.
        Future<javax.ws.rs.core.Response> responseFuture =
                client.post(
                        ib, interceptedRequest.getDeployment(), interceptedRequest, onSuccess, onError);

        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // With a refreshable provider the future can rerun the POST after a token refresh; the
            // transformer still yields AssignApplianceResponse.
            return new RefreshAuthTokenTransformingFuture<>(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider<?>) authenticationDetailsProvider,
                    new Supplier<Future<javax.ws.rs.core.Response>>() {
                        @Override
                        public Future<javax.ws.rs.core.Response> get() {
                            // Reuses the first attempt's consumers, so the handler also hears
                            // about a retry started through the future.
                            return ApplianceAsyncClient.this.client.post(
                                    ib,
                                    interceptedRequest.getDeployment(),
                                    interceptedRequest,
                                    onSuccess,
                                    onError);
                        }
                    });
        }

        // Plain transforming future for providers that cannot refresh.
        return new TransformingFuture<>(responseFuture, transformer);
    }

    /**
     * Gets an appliance by its serial.
     *
     * <p>
     *
     * @param request The request object containing the details to send to Oracle Cloud
     *     Infrastructure.
     * @param handler The request handler to invoke upon completion, may be null. If the
     *     authentication details provider passed in implements {@link
     *     RefreshableOnNotAuthenticatedProvider}, the handler is wrapped so that the call is
     *     retried after the token is refreshed.
     * @return A Future that can be used to get the response.
     */
    @Override
    public Future<GetApplianceBySerialResponse> getApplianceBySerial(
            final GetApplianceBySerialRequest request,
            final AsyncHandler<GetApplianceBySerialRequest, GetApplianceBySerialResponse> handler) {
        // Read operation: unlike the POST and PUT methods it sends no body, only what the
        // invocation builder carries.
        LOG.trace("Called async getApplianceBySerial");
        final GetApplianceBySerialRequest interceptedRequest =
                GetApplianceBySerialConverter.interceptRequest(request);
        // Everything that identifies the appliance travels in this invocation, since client.get
        // receives no body argument.
        final WrappedInvocationBuilder ib =
                GetApplianceBySerialConverter.fromRequest(client, interceptedRequest);
        final Function<javax.ws.rs.core.Response, GetApplianceBySerialResponse> transformer =
                GetApplianceBySerialConverter.fromResponse();

        AsyncHandler<GetApplianceBySerialRequest, GetApplianceBySerialResponse>
                handlerToUse = handler;
        // Same rule as the other operations: only a non-null handler with a refreshable provider
        // is wrapped.
        if (handler != null
                && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            handlerToUse =
                    new RefreshAuthTokenWrappingAsyncHandler<GetApplianceBySerialRequest, GetApplianceBySerialResponse>(
                            (RefreshableOnNotAuthenticatedProvider<?>)
                                    authenticationDetailsProvider,
                            handler) {
                        @Override
                        public void retryCall() {
                            // The retry's consumers point at the wrapper, keeping the refresh
                            // logic in the path of the retried result.
                            Consumer<javax.ws.rs.core.Response> onSuccess =
                                    new SuccessConsumer<
                                            GetApplianceBySerialRequest, GetApplianceBySerialResponse>(
                                            this, transformer, interceptedRequest);
                            Consumer<Throwable> onError =
                                    new ErrorConsumer<GetApplianceBySerialRequest, GetApplianceBySerialResponse>(
                                            this, interceptedRequest);

                            // Retry repeats the GET with the same invocation and intercepted
                            // request.
                            ApplianceAsyncClient.this.client.get(
                                    ib, interceptedRequest, onSuccess, onError);
                        }
                    };
        }

        // First-attempt consumers, bound to the possibly wrapped handler.
        final Consumer<javax.ws.rs.core.Response> onSuccess =
                new SuccessConsumer<>(handlerToUse, transformer, interceptedRequest);
        final Consumer<Throwable> onError =
                new ErrorConsumer<>(handlerToUse, interceptedRequest);
        // Issues the GET; the returned raw future is wrapped below according to the provider type.
        Future<javax.ws.rs.core.Response> responseFuture =
                client.get(ib, interceptedRequest, onSuccess, onError);

        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // Refreshing future: can reissue the GET after a token refresh and converts to
            // GetApplianceBySerialResponse on get.
            return new RefreshAuthTokenTransformingFuture<>(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider<?>) authenticationDetailsProvider,
                    new Supplier<Future<javax.ws.rs.core.Response>>() {
                        @Override
                        public Future<javax.ws.rs.core.Response> get() {
                            // The retry supplier shares the first attempt's consumers and
                            // invocation.
                            return ApplianceAsyncClient.this.client.get(
                                    ib, interceptedRequest, onSuccess, onError);
                        }
                    });
        }

        // Non-refreshable case: the transformer runs only when the future's result is read.
        return new TransformingFuture<>(responseFuture, transformer);
    }

    /**
     * Lists appliances.
     *
     * <p>
     *
     * @param request The request object containing the details to send to Oracle Cloud
     *     Infrastructure.
     * @param handler The request handler to invoke upon completion, may be null. If the
     *     authentication details provider passed in implements {@link
     *     RefreshableOnNotAuthenticatedProvider}, the handler is wrapped so that the call is
     *     retried after the token is refreshed.
     * @return A Future that can be used to get the response.
     */
    @Override
    public Future<ListApplianceResponse> listAppliance(final ListApplianceRequest request,
            final AsyncHandler<ListApplianceRequest, ListApplianceResponse> handler) {
        // Listing is a GET with no body; any filters come from the invocation the converter
        // builds.
        LOG.trace("Called async listAppliance");
        final ListApplianceRequest interceptedRequest =
                ListApplianceConverter.interceptRequest(request);
        // Built once and captured by both retry paths, so a retried listing uses the same query as
        // the first attempt.
        final WrappedInvocationBuilder ib =
                ListApplianceConverter.fromRequest(client, interceptedRequest);
        final Function<javax.ws.rs.core.Response, ListApplianceResponse> transformer =
                ListApplianceConverter.fromResponse();

        AsyncHandler<ListApplianceRequest, ListApplianceResponse> handlerToUse = handler;
        // A null handler or a non-refreshable provider leaves the handler as given.
        if (handler != null
                && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            handlerToUse =
                    new RefreshAuthTokenWrappingAsyncHandler<ListApplianceRequest, ListApplianceResponse>(
                            (RefreshableOnNotAuthenticatedProvider<?>)
                                    authenticationDetailsProvider,
                            handler) {
                        @Override
                        public void retryCall() {
                            // Retry consumers report to the wrapper, not directly to the caller's
                            // handler.
                            Consumer<javax.ws.rs.core.Response> onSuccess =
                                    new SuccessConsumer<
                                            ListApplianceRequest, ListApplianceResponse>(
                                            this, transformer, interceptedRequest);
                            Consumer<Throwable> onError =
                                    new ErrorConsumer<ListApplianceRequest, ListApplianceResponse>(
                                            this, interceptedRequest);

                            // Retry is the same GET as the first attempt.
                            ApplianceAsyncClient.this.client.get(
                                    ib, interceptedRequest, onSuccess, onError);
                        }
                    };
        }

        // Consumers for the first attempt share the transformer with the future below.
        final Consumer<javax.ws.rs.core.Response> onSuccess =
                new SuccessConsumer<>(handlerToUse, transformer, interceptedRequest);
        final Consumer<Throwable> onError =
                new ErrorConsumer<>(handlerToUse, interceptedRequest);
        // Starts the listing call; completion drives the consumers independently of whether the
        // future is ever read.
        Future<javax.ws.rs.core.Response> responseFuture =
                client.get(ib, interceptedRequest, onSuccess, onError);

        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // Refreshing future over the listing call; its supplier reruns the identical GET.
            return new RefreshAuthTokenTransformingFuture<>(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider<?>) authenticationDetailsProvider,
                    new Supplier<Future<javax.ws.rs.core.Response>>() {
                        @Override
                        public Future<javax.ws.rs.core.Response> get() {
                            // The supplier passes the original consumers, so the handler is
                            // notified for retries made through the future.
                            return ApplianceAsyncClient.this.client.get(
                                    ib, interceptedRequest, onSuccess, onError);
                        }
                    });
        }

        // Plain future used when the provider cannot refresh tokens.
        return new TransformingFuture<>(responseFuture, transformer);
    }

    /**
     * Rotates the BIOS passwords for an appliance.
     *
     * <p>
     *
     * @param request The request object containing the details to send to Oracle Cloud
     *     Infrastructure.
     * @param handler The request handler to invoke upon completion, may be null. If the
     *     authentication details provider passed in implements {@link
     *     RefreshableOnNotAuthenticatedProvider}, the handler is wrapped so that the call is
     *     retried after the token is refreshed.
     * @return A Future that can be used to get the response.
     */
    @Override
    public Future<RotateBiosPasswordResponse> rotateBiosPassword(
            final RotateBiosPasswordRequest request,
            final AsyncHandler<RotateBiosPasswordRequest, RotateBiosPasswordResponse> handler) {
        // POST without a body: this client.post overload takes only the invocation, request and
        // consumers.
        LOG.trace("Called async rotateBiosPassword");
        final RotateBiosPasswordRequest interceptedRequest =
                RotateBiosPasswordConverter.interceptRequest(request);
        // All request data for this call must be carried by the invocation, since nothing is sent
        // as a body.
        final WrappedInvocationBuilder ib =
                RotateBiosPasswordConverter.fromRequest(client, interceptedRequest);
        final Function<javax.ws.rs.core.Response, RotateBiosPasswordResponse> transformer =
                RotateBiosPasswordConverter.fromResponse();

        AsyncHandler<RotateBiosPasswordRequest, RotateBiosPasswordResponse> handlerToUse = handler;
        // Wrap only when a handler exists and the provider can refresh its token.
        if (handler != null
                && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            handlerToUse =
                    new RefreshAuthTokenWrappingAsyncHandler<RotateBiosPasswordRequest, RotateBiosPasswordResponse>(
                            (RefreshableOnNotAuthenticatedProvider<?>)
                                    authenticationDetailsProvider,
                            handler) {
                        @Override
                        public void retryCall() {
                            // Consumers for the retry, bound to the wrapping handler so the retry
                            // result passes through it.
                            Consumer<javax.ws.rs.core.Response> onSuccess =
                                    new SuccessConsumer<
                                            RotateBiosPasswordRequest,
                                            RotateBiosPasswordResponse>(
                                            this, transformer, interceptedRequest);
                            Consumer<Throwable> onError =
                                    new ErrorConsumer<RotateBiosPasswordRequest, RotateBiosPasswordResponse>(
                                            this, interceptedRequest);

                            // Retry uses the body-less post overload, matching the first attempt.
                            ApplianceAsyncClient.this.client.post(
                                    ib, interceptedRequest, onSuccess, onError);
                        }
                    };
        }

        // First-attempt callbacks go to handlerToUse.
        final Consumer<javax.ws.rs.core.Response> onSuccess =
                new SuccessConsumer<>(handlerToUse, transformer, interceptedRequest);
        final Consumer<Throwable> onError =
                new ErrorConsumer<>(handlerToUse, interceptedRequest);
        // Sends the body-less POST; the future returned here is the raw Response future.
        Future<javax.ws.rs.core.Response> responseFuture =
                client.post(ib, interceptedRequest, onSuccess, onError);

        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // Refreshing future whose supplier repeats the same body-less POST.
            return new RefreshAuthTokenTransformingFuture<>(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider<?>) authenticationDetailsProvider,
                    new Supplier<Future<javax.ws.rs.core.Response>>() {
                        @Override
                        public Future<javax.ws.rs.core.Response> get() {
                            // Same invocation, request and consumers as the first attempt.
                            return ApplianceAsyncClient.this.client.post(
                                    ib, interceptedRequest, onSuccess, onError);
                        }
                    });
        }

        // Plain transforming future for non-refreshable providers.
        return new TransformingFuture<>(responseFuture, transformer);
    }

    /**
     * Unassigns an appliance.
     *
     * <p>
     *
     * @param request The request object containing the details to send to Oracle Cloud
     *     Infrastructure.
     * @param handler The request handler to invoke upon completion, may be null. If the
     *     authentication details provider passed in implements {@link
     *     RefreshableOnNotAuthenticatedProvider}, the handler is wrapped so that the call is
     *     retried after the token is refreshed.
     * @return A Future that can be used to get the response.
     */
    @Override
    public Future<UnassignApplianceResponse> unassignAppliance(
            final UnassignApplianceRequest request,
            final AsyncHandler<UnassignApplianceRequest, UnassignApplianceResponse> handler) {
        // Same body-less POST pattern as rotateBiosPassword, with its own converter and response
        // type.
        LOG.trace("Called async unassignAppliance");
        final UnassignApplianceRequest interceptedRequest =
                UnassignApplianceConverter.interceptRequest(request);
        // The invocation carries the appliance identification, since no body is sent.
        final WrappedInvocationBuilder ib =
                UnassignApplianceConverter.fromRequest(client, interceptedRequest);
        final Function<javax.ws.rs.core.Response, UnassignApplianceResponse> transformer =
                UnassignApplianceConverter.fromResponse();

        AsyncHandler<UnassignApplianceRequest, UnassignApplianceResponse> handlerToUse = handler;
        // Handler wrapping follows the same two conditions as every other operation here.
        if (handler != null
                && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            handlerToUse =
                    new RefreshAuthTokenWrappingAsyncHandler<UnassignApplianceRequest, UnassignApplianceResponse>(
                            (RefreshableOnNotAuthenticatedProvider<?>)
                                    authenticationDetailsProvider,
                            handler) {
                        @Override
                        public void retryCall() {
                            // Retry consumers bound to the wrapper so the refresh logic sees the
                            // retried outcome.
                            Consumer<javax.ws.rs.core.Response> onSuccess =
                                    new SuccessConsumer<
                                            UnassignApplianceRequest,
                                            UnassignApplianceResponse>(
                                            this, transformer, interceptedRequest);
                            Consumer<Throwable> onError =
                                    new ErrorConsumer<UnassignApplianceRequest, UnassignApplianceResponse>(
                                            this, interceptedRequest);

                            // Retry reissues the body-less POST with the captured invocation.
                            ApplianceAsyncClient.this.client.post(
                                    ib, interceptedRequest, onSuccess, onError);
                        }
                    };
        }

        // First-attempt consumers built around the possibly wrapped handler.
        final Consumer<javax.ws.rs.core.Response> onSuccess =
                new SuccessConsumer<>(handlerToUse, transformer, interceptedRequest);
        final Consumer<Throwable> onError =
                new ErrorConsumer<>(handlerToUse, interceptedRequest);
        // Starts the unassign call without a request body.
        Future<javax.ws.rs.core.Response> responseFuture =
                client.post(ib, interceptedRequest, onSuccess, onError);

        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // Refreshing future; its supplier repeats the identical body-less POST.
            return new RefreshAuthTokenTransformingFuture<>(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider<?>) authenticationDetailsProvider,
                    new Supplier<Future<javax.ws.rs.core.Response>>() {
                        @Override
                        public Future<javax.ws.rs.core.Response> get() {
                            // Reuses the first attempt's consumers for retries started through the
                            // future.
                            return ApplianceAsyncClient.this.client.post(
                                    ib, interceptedRequest, onSuccess, onError);
                        }
                    });
        }

        // Plain transforming future otherwise.
        return new TransformingFuture<>(responseFuture, transformer);
    }

    /**
     * Updates an appliance.
     *
     * <p>
     *
     * @param request The request object containing the details to send to Oracle Cloud
     *     Infrastructure.
     * @param handler The request handler to invoke upon completion, may be null. If the
     *     authentication details provider passed in implements {@link
     *     RefreshableOnNotAuthenticatedProvider}, the handler is wrapped so that the call is
     *     retried after the token is refreshed.
     * @return A Future that can be used to get the response.
     */
    @Override
    public Future<UpdateApplianceResponse> updateAppliance(final UpdateApplianceRequest request,
            final AsyncHandler<UpdateApplianceRequest, UpdateApplianceResponse> handler) {
        // The only operation here that uses PUT; the body is getUpdateApplianceDetails.
        LOG.trace("Called async updateAppliance");
        final UpdateApplianceRequest interceptedRequest =
                UpdateApplianceConverter.interceptRequest(request);
        // Invocation built once and shared by the first PUT and both retry paths.
        final WrappedInvocationBuilder ib =
                UpdateApplianceConverter.fromRequest(client, interceptedRequest);
        final Function<javax.ws.rs.core.Response, UpdateApplianceResponse> transformer =
                UpdateApplianceConverter.fromResponse();

        AsyncHandler<UpdateApplianceRequest, UpdateApplianceResponse> handlerToUse = handler;
        // Only a non-null handler with a refreshable provider gets the wrapping handler.
        if (handler != null
                && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            handlerToUse =
                    new RefreshAuthTokenWrappingAsyncHandler<UpdateApplianceRequest, UpdateApplianceResponse>(
                            (RefreshableOnNotAuthenticatedProvider<?>)
                                    authenticationDetailsProvider,
                            handler) {
                        @Override
                        public void retryCall() {
                            // Retry consumers point at the wrapper so a retried update is handled
                            // like the first attempt.
                            Consumer<javax.ws.rs.core.Response> onSuccess =
                                    new SuccessConsumer<
                                            UpdateApplianceRequest, UpdateApplianceResponse>(
                                            this, transformer, interceptedRequest);
                            Consumer<Throwable> onError =
                                    new ErrorConsumer<UpdateApplianceRequest, UpdateApplianceResponse>(
                                            this, interceptedRequest);

                            // Retry sends the same update details in a new PUT.
                            ApplianceAsyncClient.this.client.put(
                                    ib,
                                    interceptedRequest.getUpdateApplianceDetails(),
                                    interceptedRequest,
                                    onSuccess,
                                    onError);
                        }
                    };
        }

        // First-attempt consumers bound to handlerToUse.
        final Consumer<javax.ws.rs.core.Response> onSuccess =
                new SuccessConsumer<>(handlerToUse, transformer, interceptedRequest);
        final Consumer<Throwable> onError =
                new ErrorConsumer<>(handlerToUse, interceptedRequest);
        // Sends the PUT with the update details as its body.
        Future<javax.ws.rs.core.Response> responseFuture =
                client.put(
                        ib,
                        interceptedRequest.getUpdateApplianceDetails(),
                        interceptedRequest,
                        onSuccess,
                        onError);

        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // Refreshing future whose supplier repeats the PUT with the same details and
            // consumers.
            return new RefreshAuthTokenTransformingFuture<>(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider<?>) authenticationDetailsProvider,
                    new Supplier<Future<javax.ws.rs.core.Response>>() {
                        @Override
                        public Future<javax.ws.rs.core.Response> get() {
                            // Identical PUT to the first attempt, reusing the captured invocation
                            // and body.
                            return ApplianceAsyncClient.this.client.put(
                                    ib,
                                    interceptedRequest.getUpdateApplianceDetails(),
                                    interceptedRequest,
                                    onSuccess,
                                    onError);
                        }
                    });
        }

        // Plain transforming future for providers that cannot refresh.
        return new TransformingFuture<>(responseFuture, transformer);
    }

    /**
     * Package-private access to the shared transport, the same instance every operation uses.
     */
    RestClient getClient() {
        return this.client;
    }

    /**
     * Collects configuration, configurators, signer factory and endpoint through
     * RegionalClientBuilder and hands them to the six-argument constructor in build.
     */
    public static class Builder
            extends RegionalClientBuilder<ApplianceAsyncClient.Builder, ApplianceAsyncClient> {
        /**
         * Private, so instances come only from ApplianceAsyncClient.builder, which supplies this
         * client's SERVICE.
         */
        private Builder(Service service) {
            super(service);
            // Default signer factory uses the STANDARD strategy, matching the shorter
            // constructors.
            this.requestSignerFactory =
                    new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        /**
         * Creates a new client with the properties defined in this builder.
         *
         * @param authenticationDetailsProvider authentication details to use when accessing Oracle
         *     Cloud Infrastructure. Must not be {@code null} .
         * @return a new client
         * @throws NullPointerException if {@code authenticationDetailsProvider} is {@code null}
         */
        @Override
        public ApplianceAsyncClient build(
                @NonNull
                        AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            // Explicit check so a null provider fails here with a named NullPointerException
            // instead of later inside signer creation.
            if (authenticationDetailsProvider == null) throw new NullPointerException("authenticationDetailsProvider");
            // The six-argument constructor adds the default per-strategy signer factories; the
            // builder's endpoint, if set, overrides any region from the provider.
            return new ApplianceAsyncClient(
                    authenticationDetailsProvider,
                    configuration,
                    clientConfigurator,
                    requestSignerFactory,
                    additionalClientConfigurators,
                    endpoint);
        }
    }
}
