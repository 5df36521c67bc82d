/*
 * Implements the asynchronous deployment-record client on top of the SDK RestClient. Every
 * constructor and the Builder funnel into the seven-argument constructor, which builds the request
 * signers and the RestClient and then takes the endpoint from the provider's region or from an
 * explicit endpoint. Each operation runs the same pipeline: intercept the request with its
 * converter, build the invocation, get a response transformer, send through the shared client with
 * success and error consumers, and wrap the raw Future so callers receive the typed response.
 * Requests go to whatever endpoint was last set on the shared client.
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
import com.oracle.pic.rhino.client.ims.internal.http.CreateDeploymentRecordConverter;
import com.oracle.pic.rhino.client.ims.internal.http.GetDeploymentRecordConverter;
import com.oracle.pic.rhino.client.ims.internal.http.ListDeploymentRecordsConverter;
import com.oracle.pic.rhino.client.ims.requests.CreateDeploymentRecordRequest;
import com.oracle.pic.rhino.client.ims.requests.GetDeploymentRecordRequest;
import com.oracle.pic.rhino.client.ims.requests.ListDeploymentRecordsRequest;
import com.oracle.pic.rhino.client.ims.responses.CreateDeploymentRecordResponse;
import com.oracle.pic.rhino.client.ims.responses.GetDeploymentRecordResponse;
import com.oracle.pic.rhino.client.ims.responses.ListDeploymentRecordsResponse;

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
 * Asynchronous client for Deployment Services.
 */
public class DeploymentAsyncClient implements DeploymentAsync {
    private static final Logger LOG = LoggerFactory.getLogger(DeploymentAsyncClient.class);
    /**
     * Service descriptor shared by all instances; it is passed to every signer factory and used by
     * both setRegion overloads to resolve an endpoint.
     */
    public static final Service SERVICE = Services.create("DEPLOYMENT", "datatransferservice");

    /**
     * The one RestClient behind every call; it holds the current endpoint, so setEndpoint and
     * setRegion change where all later requests go.
     */
    private final RestClient client;
    /**
     * Kept after construction because each operation checks it with instanceof
     * RefreshableOnNotAuthenticatedProvider to decide whether to add token-refresh retry wrappers.
     */
    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;

    /**
     * Instantiates a new deployment client.
     *
     * @param authenticationDetailsProvider The authentication details provider.
     */
    public DeploymentAsyncClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        // Each constructor in this chain supplies one default and delegates to the next. Here the
        // configuration is null, which is passed down unchanged to restClientFactory.create.
        this(authenticationDetailsProvider, null);
    }

    /**
     * Instantiates a new deployment client.
     *
     * @param authenticationDetailsProvider The authentication details provider.
     * @param configuration Override client configuration.
     */
    public DeploymentAsyncClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider,
                                 ClientConfiguration configuration) {
        this(authenticationDetailsProvider, configuration, null);
    }

    /**
     * Instantiates a new deployment client.
     *
     * @param authenticationDetailsProvider The authentication details provider.
     * @param configuration Override client configuration.
     * @param clientConfigurator Optional client configurator.
     */
    public DeploymentAsyncClient(
            BasicAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator) {
        // Defaults the signer factory to the STANDARD signing strategy, the same default the
        // Builder installs.
        this(authenticationDetailsProvider, configuration, clientConfigurator,
                new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    /**
     * Instantiates a new deployment client.
     *
     * @param authenticationDetailsProvider The authentication details provider.
     * @param configuration Override client configuration.
     * @param clientConfigurator Optional client configurator.
     * @param defaultRequestSignerFactory request signer factory
     */
    public DeploymentAsyncClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory) {
        // Supplies an empty, mutable list of additional configurators, so the factory builder
        // never receives null from this path.
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory,
                new ArrayList<ClientConfigurator>());
    }

    /**
     * Instantiates a new deployment client.
     *
     * @param authenticationDetailsProvider The authentication details provider.
     * @param configuration Override client configuration.
     * @param clientConfigurator Optional client configurator.
     * @param defaultRequestSignerFactory request signer factory
     * @param additionalClientConfigurators Additional client configurators.
     */
    public DeploymentAsyncClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            List<ClientConfigurator> additionalClientConfigurators) {
        // A null endpoint means no explicit override, so the provider's region alone (if any)
        // decides the endpoint.
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory,
                additionalClientConfigurators, null);
    }

    /**
     * Instantiates a new deployment client.
     *
     * @param authenticationDetailsProvider The authentication details provider.
     * @param configuration Override client configuration.
     * @param clientConfigurator Optional client configurator.
     * @param defaultRequestSignerFactory request signer
     * @param additionalClientConfigurators Additional client configurators.
     * @param endpoint set endpoint explicitly
     */
    public DeploymentAsyncClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint) {
        // Fills the per-strategy factory map with the SDK defaults; the full constructor only
        // reads that map when the provider is a BasicAuthenticationDetailsProvider.
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory,
                DefaultRequestSignerFactory.createDefaultRequestSignerFactories(), additionalClientConfigurators, endpoint);
    }

    /**
     * Instantiates a new deployment client.
     *
     * @param authenticationDetailsProvider The authentication details provider.
     * @param configuration Override client configuration.
     * @param clientConfigurator Optional client configurator.
     * @param defaultRequestSignerFactory request signer factory
     * @param signingStrategyRequestSignerFactories Per strategy request signers. Only used for basic authentication details providers
     * @param additionalClientConfigurators Additional client configurators.
     * @param endpoint set endpoint explicitly
     */
    public DeploymentAsyncClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint) {
        // Assigned first because the signer creation and region checks below read this field.
        this.authenticationDetailsProvider = authenticationDetailsProvider;

        // Both configurators go into the factory, so they affect the RestClient created at the end
        // of this constructor.
        final RestClientFactory restClientFactory = RestClientFactoryBuilder.builder()
                .clientConfigurator(clientConfigurator)
                .additionalClientConfigurators(additionalClientConfigurators)
                .build();
        // This signer is used for every provider type, while the map below is filled only for
        // basic providers.
        final RequestSigner defaultRequestSigner =
                defaultRequestSignerFactory.createRequestSigner(SERVICE, this.authenticationDetailsProvider);
        // Stays empty for providers that are not BasicAuthenticationDetailsProvider, so the
        // RestClient then receives only the default signer.
        Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();
        if (this.authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            // One signer per SigningStrategy value. The map argument must hold a factory for every
            // value, because get(s) is dereferenced directly and a missing entry throws
            // NullPointerException.
            for (SigningStrategy s : SigningStrategy.values()) {
                requestSigners.put(
                        s,
                        signingStrategyRequestSignerFactories
                                .get(s)
                                .createRequestSigner(SERVICE, authenticationDetailsProvider));
            }
        }

        // The client must exist before the region and endpoint steps below, since setRegion and
        // setEndpoint both write through it.
        this.client = restClientFactory.create(defaultRequestSigner, requestSigners, configuration);

        // A region from the provider is applied first. setRegion(Region) throws
        // IllegalArgumentException when SERVICE has no endpoint in that region, so construction
        // fails in that case.
        if (this.authenticationDetailsProvider instanceof RegionProvider) {
            RegionProvider provider = (RegionProvider) this.authenticationDetailsProvider;
            if (provider.getRegion() != null) {
                setRegion(provider.getRegion());
                // Only logs here. The actual override happens at the next step, whose setEndpoint
                // runs after setRegion and so replaces the region endpoint.
                if (endpoint != null) {
                    LOG.info("Authentication details provider configured for region '{}', but endpoint specifically " +
                             "set to '{}'. Using endpoint setting instead of region.", provider.getRegion(), endpoint);
                }
            }
        }

        // Runs last so an explicit endpoint always wins over a region taken from the provider;
        // with neither, no endpoint is set here.
        if (endpoint != null) {
            setEndpoint(endpoint);
        }
    }

    /**
     * The Builder is created with SERVICE and, in its constructor, defaults to the STANDARD
     * signing strategy.
     */
    public static Builder builder() {
        return new Builder(SERVICE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setEndpoint(String endpoint) {
        LOG.info("Setting endpoint to {}", endpoint);
        // Replaces the endpoint on the shared client; requests already sent keep their target, and
        // every later call from any method uses the new value.
        client.setEndpoint(endpoint);
    }

    @Override
    public void setRegion(Region region) {
        // Asks the region for this service's endpoint; an absent value means the region has no
        // entry for SERVICE.
        Optional<String> endpoint = region.getEndpoint(SERVICE);
        if (endpoint.isPresent()) {
            setEndpoint(endpoint.get());
        } else {
            // No fallback for a Region object; only the String overload builds a default endpoint
            // for an unknown ID.
            throw new IllegalArgumentException("Endpoint for " + SERVICE + " is not known in region " + region);
        }
    }

    @Override
    public void setRegion(String regionId) {
        // Normalises case with a fixed locale so IDs such as "US-PHOENIX-1" match as
        // "us-phoenix-1" whatever the JVM default locale is. A null regionId throws
        // NullPointerException here.
        regionId = regionId.toLowerCase(Locale.ENGLISH);
        try {
            // Both fromRegionId on an unknown ID and setRegion(Region) on a region without a
            // SERVICE endpoint throw IllegalArgumentException, and the catch below handles either
            // case.
            Region region = Region.fromRegionId(regionId);
            setRegion(region);
        } catch (IllegalArgumentException e) {
            LOG.info("Unknown regionId '{}', falling back to default endpoint format", regionId);
            // Builds an endpoint from the service and the lowercased ID, so an unrecognised ID
            // still yields an endpoint rather than an exception.
            final String endpoint = Region.formatDefaultRegionEndpoint(SERVICE, regionId);
            setEndpoint(endpoint);
        }
    }

    /**
     * Closes the client.
     */
    @Override
    public void close() {
        // Closes the shared RestClient; later calls on this instance go through that closed
        // client.
        client.close();
    }

    @Override
    public Future<CreateDeploymentRecordResponse> createDeploymentRecord(
            CreateDeploymentRecordRequest request,
            final AsyncHandler<CreateDeploymentRecordRequest, CreateDeploymentRecordResponse> handler) {
        LOG.trace("Called async createDeploymentRecord");
        // Every later step uses interceptedRequest, not the caller's request, including any retry,
        // so whatever the converter changes is what gets sent each time.
        final CreateDeploymentRecordRequest interceptedRequest = CreateDeploymentRecordConverter.interceptRequest(request);
        // The invocation builder is created once and reused by the first send and by both retry
        // paths.
        WrappedInvocationBuilder ib = CreateDeploymentRecordConverter.fromRequest(client, interceptedRequest);
        Function<Response, CreateDeploymentRecordResponse> transformer = CreateDeploymentRecordConverter.fromResponse();
        // Stays the caller's handler, possibly null, unless both a handler exists and the provider
        // supports refresh.
        AsyncHandler<CreateDeploymentRecordRequest, CreateDeploymentRecordResponse> handlerToUse = handler;
        // With a null handler there is nothing to wrap; a refreshable provider then still gets the
        // Future-level retry below.
        if (handler != null && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider<?>) {
            handlerToUse = new RefreshAuthTokenWrappingAsyncHandler<CreateDeploymentRecordRequest, CreateDeploymentRecordResponse>(
                    (RefreshableOnNotAuthenticatedProvider<?>) authenticationDetailsProvider, handler) {

                @Override
                public void retryCall() {
                    // Built around this wrapper, not the original handler, so the result of a
                    // retried call flows back through the same wrapper.
                    Consumer<Response> onSuccess = new SuccessConsumer<CreateDeploymentRecordRequest, CreateDeploymentRecordResponse>(this, transformer, interceptedRequest);
                    Consumer<Throwable> onError = new ErrorConsumer<CreateDeploymentRecordRequest, CreateDeploymentRecordResponse>(this, interceptedRequest);
                    // The body sent is the request's deployment value; the get and list methods
                    // have no body and use client.get instead.
                    client.post(ib, interceptedRequest.getDeployment(), interceptedRequest, onSuccess, onError);
                }

            };
        }

        // These consumers receive handlerToUse, so with a refreshable provider the results reach
        // the caller's handler through the wrapper.
        Consumer<Response> onSuccess =
                new SuccessConsumer<CreateDeploymentRecordRequest, CreateDeploymentRecordResponse>(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError =
                new ErrorConsumer<CreateDeploymentRecordRequest, CreateDeploymentRecordResponse>(handlerToUse, interceptedRequest);
        // The send starts here; everything after this only decides how the raw Future is presented
        // to the caller.
        Future<Response> responseFuture = client.post(ib, interceptedRequest.getDeployment(), interceptedRequest, onSuccess, onError);
        // For a refreshable provider the caller gets a Future that holds the provider and a
        // Supplier able to send the same request again.
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider<?>) {
            return new RefreshAuthTokenTransformingFuture<Response, CreateDeploymentRecordResponse>(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider<?>) this.authenticationDetailsProvider,
                    new Supplier<Future<Response>>() {
                        @Override
                        public Future<Response> get() {
                            // The retry reuses the original invocation builder, request, body and
                            // consumers, so the caller's handler sees the same consumers on the
                            // second attempt.
                            return client.post(ib, interceptedRequest.getDeployment(), interceptedRequest, onSuccess, onError);
                        }
                    });
        }
        // For other providers the raw Response Future is only mapped through the converter's
        // transformer, with no retry.
        return new TransformingFuture<Response, CreateDeploymentRecordResponse>(
                responseFuture, transformer);
    }

    @Override
    public Future<GetDeploymentRecordResponse> getDeploymentRecord(
            GetDeploymentRecordRequest request,
            final AsyncHandler<GetDeploymentRecordRequest, GetDeploymentRecordResponse> handler) {
        LOG.trace("Called async getDeploymentRecord");
        // Same pipeline as createDeploymentRecord, but the request is sent with client.get and
        // carries no body.
        final GetDeploymentRecordRequest interceptedRequest = GetDeploymentRecordConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = GetDeploymentRecordConverter.fromRequest(client, interceptedRequest);
        Function<Response, GetDeploymentRecordResponse> transformer = GetDeploymentRecordConverter.fromResponse();
        AsyncHandler<GetDeploymentRecordRequest, GetDeploymentRecordResponse> handlerToUse = handler;
        if (handler != null && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider<?>) {
            handlerToUse = new RefreshAuthTokenWrappingAsyncHandler<GetDeploymentRecordRequest, GetDeploymentRecordResponse>(
                    (RefreshableOnNotAuthenticatedProvider<?>) authenticationDetailsProvider, handler) {

                @Override
                public void retryCall() {
                    Consumer<Response> onSuccess = new SuccessConsumer<GetDeploymentRecordRequest, GetDeploymentRecordResponse>(this, transformer, interceptedRequest);
                    Consumer<Throwable> onError = new ErrorConsumer<GetDeploymentRecordRequest, GetDeploymentRecordResponse>(this, interceptedRequest);
                    // Handler-level retry for a GET: it repeats the original invocation with
                    // consumers bound to this wrapper.
                    client.get(ib, interceptedRequest, onSuccess, onError);
                }

            };
        }

        Consumer<Response> onSuccess =
                new SuccessConsumer<GetDeploymentRecordRequest, GetDeploymentRecordResponse>(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError =
                new ErrorConsumer<GetDeploymentRecordRequest, GetDeploymentRecordResponse>(handlerToUse, interceptedRequest);
        // A GET has no body, so only the invocation builder, the request and the two consumers are
        // passed.
        Future<Response> responseFuture = client.get(ib, interceptedRequest, onSuccess, onError);
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider<?>) {
            return new RefreshAuthTokenTransformingFuture<Response, GetDeploymentRecordResponse>(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider<?>) this.authenticationDetailsProvider,
                    new Supplier<Future<Response>>() {
                        @Override
                        public Future<Response> get() {
                            // Supplier used by the refreshing Future to send the identical GET
                            // again.
                            return client.get(ib, interceptedRequest, onSuccess, onError);
                        }
                    });
        }
        return new TransformingFuture<Response, GetDeploymentRecordResponse>(
                responseFuture, transformer);
    }

    @Override
    public Future<ListDeploymentRecordsResponse> listDeploymentRecords(
            ListDeploymentRecordsRequest request,
            final AsyncHandler<ListDeploymentRecordsRequest, ListDeploymentRecordsResponse> handler) {
        LOG.trace("Called async listDeploymentRecords");
        // Same pipeline as getDeploymentRecord, using the list converter; any paging or filter
        // values travel inside the intercepted request.
        final ListDeploymentRecordsRequest interceptedRequest = ListDeploymentRecordsConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = ListDeploymentRecordsConverter.fromRequest(client, interceptedRequest);
        Function<Response, ListDeploymentRecordsResponse> transformer = ListDeploymentRecordsConverter.fromResponse();
        AsyncHandler<ListDeploymentRecordsRequest, ListDeploymentRecordsResponse> handlerToUse = handler;
        if (handler != null && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider<?>) {
            handlerToUse = new RefreshAuthTokenWrappingAsyncHandler<ListDeploymentRecordsRequest, ListDeploymentRecordsResponse>(
                    (RefreshableOnNotAuthenticatedProvider<?>) authenticationDetailsProvider, handler) {

                @Override
                public void retryCall() {
                    Consumer<Response> onSuccess = new SuccessConsumer<ListDeploymentRecordsRequest, ListDeploymentRecordsResponse>(this, transformer, interceptedRequest);
                    Consumer<Throwable> onError = new ErrorConsumer<ListDeploymentRecordsRequest, ListDeploymentRecordsResponse>(this, interceptedRequest);
                    // Retry resends the same list query through the wrapper's own consumers.
                    client.get(ib, interceptedRequest, onSuccess, onError);
                }

            };
        }

        Consumer<Response> onSuccess =
                new SuccessConsumer<ListDeploymentRecordsRequest, ListDeploymentRecordsResponse>(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError =
                new ErrorConsumer<ListDeploymentRecordsRequest, ListDeploymentRecordsResponse>(handlerToUse, interceptedRequest);
        // The list query is sent as a GET with no body.
        Future<Response> responseFuture = client.get(ib, interceptedRequest, onSuccess, onError);
        if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider<?>) {
            return new RefreshAuthTokenTransformingFuture<Response, ListDeploymentRecordsResponse>(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider<?>) this.authenticationDetailsProvider,
                    new Supplier<Future<Response>>() {
                        @Override
                        public Future<Response> get() {
                            // Re-issues the same list GET, reusing the original consumers, when
                            // the refreshing Future retries.
                            return client.get(ib, interceptedRequest, onSuccess, onError);
                        }
                    });
        }
        return new TransformingFuture<Response, ListDeploymentRecordsResponse>(
                responseFuture, transformer);
    }

    /**
     * Package-private access to the shared RestClient for code in the same package.
     */
    RestClient getClient() {
        return client;
    }

    public static class Builder extends RegionalClientBuilder<Builder, DeploymentAsyncClient> {
        /**
         * Starts every build with the STANDARD signer factory; the inherited builder settings can
         * replace it before build is called.
         */
        private Builder(Service service) {
            super(service);

            // Default strategy: standard
            this.requestSignerFactory = new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        @Override
        public DeploymentAsyncClient build(
                @NonNull AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            // Explicit check so a null provider fails here with a NullPointerException naming the
            // parameter, before any constructor work starts.
            if(authenticationDetailsProvider == null) {
                throw new NullPointerException("authenticationDetailsProvider");
            }
            // Passes the builder's inherited settings into the six-argument constructor, so the
            // default per-strategy signer factories are filled in and an endpoint set on the
            // builder overrides the provider's region.
            return new DeploymentAsyncClient(
                    authenticationDetailsProvider,
                    configuration,
                    clientConfigurator,
                    requestSignerFactory,
                    additionalClientConfigurators,
                    endpoint);
        }
    }
}
