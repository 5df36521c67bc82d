/*
 * An asynchronous client for two stream calls: fetching a stream cursor and fetching stream
 * records. Every constructor chains down to the seven-argument one, which builds a single
 * RestClient with a default signer and per-strategy signers. It then sets the endpoint from the
 * provider's region or an explicit endpoint. Each call intercepts its request, builds an
 * invocation and a response transformer, and passes success and error consumers to client.get,
 * returning a Future of the converted response. When the provider is a
 * RefreshableOnNotAuthenticatedProvider, both the handler and the future are wrapped so the same
 * invocation can be issued again.
 */
package com.oracle.pic.kiev.api;

import com.google.common.base.Function;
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
import com.oracle.bmc.util.internal.Consumer;
import com.oracle.bmc.util.internal.RefreshAuthTokenTransformingFuture;
import com.oracle.bmc.util.internal.RefreshAuthTokenWrappingAsyncHandler;
import com.oracle.bmc.util.internal.TransformingFuture;
import com.oracle.pic.kiev.api.internal.http.GetStreamCursor20190913Converter;
import com.oracle.pic.kiev.api.internal.http.GetStreamRecords20190913Converter;
import com.oracle.pic.kiev.api.requests.GetStreamCursor20190913Request;
import com.oracle.pic.kiev.api.requests.GetStreamRecords20190913Request;
import com.oracle.pic.kiev.api.responses.GetStreamCursor20190913Response;
import com.oracle.pic.kiev.api.responses.GetStreamRecords20190913Response;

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
 * Async client implementation for Streams service.
 */
@SuppressWarnings({"unused", "Duplicates", "WeakerAccess"})
public class StreamsAsyncClient implements StreamsAsync {

    private static final Logger LOG = LoggerFactory.getLogger(StreamsAsyncClient.class);

    // Service descriptor passed to every request signer and used by setRegion to look up the
    // regional endpoint; the Builder is also created with it.
    public static final Service SERVICE = Services.serviceBuilder()
            .serviceName("STREAMS")
            .serviceEndpointPrefix("false")
            .build();

    // Created once in the full constructor and shared by both calls, setEndpoint and close; it
    // holds the current endpoint.
    private final RestClient client;
    // Read at construction to pick signers and region, and on every call to decide whether to add
    // refresh-and-retry wrapping.
    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;

    /**
     * Creates a new StreamsAsyncClient.
     *
     * @param authenticationDetailsProvider The authentication details provider
     */
    public StreamsAsyncClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        // Each overload fills in one more argument with a default (here a null configuration)
        // until the seven-argument constructor does the work.
        this(authenticationDetailsProvider, null);
    }

    /**
     * Creates a new StreamsAsyncClient.
     *
     * @param authenticationDetailsProvider The authentication details provider
     * @param configuration The optional configuration parameters for the client
     */
    public StreamsAsyncClient(
            BasicAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration) {
        this(authenticationDetailsProvider, configuration, null);
    }

    /**
     * Creates a new StreamsAsyncClient.
     *
     * @param authenticationDetailsProvider The authentication details provider
     * @param configuration The optional configuration parameters for the client
     * @param clientConfigurator The optional configurator to customize the underlying http client
     */
    public StreamsAsyncClient(
            BasicAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator) {
        // Without a given factory, the default signer uses the STANDARD signing strategy.
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    /**
     * Creates a new StreamsAsyncClient.
     *
     * @param authenticationDetailsProvider The authentication details provider
     * @param configuration The optional configuration parameters for the client
     * @param clientConfigurator The optional configurator to customize the underlying http client
     * @param defaultRequestSignerFactory the requestSignerFactory
     */
    public StreamsAsyncClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory) {
        // No extra configurators: an empty list is passed rather than null.
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                defaultRequestSignerFactory,
                new ArrayList<>());
    }

    /**
     * Creates a new StreamsAsyncClient.
     *
     * @param authenticationDetailsProvider The authentication details provider
     * @param configuration The optional configuration parameters for the client
     * @param clientConfigurator The optional configurator to customize the underlying http client
     * @param defaultRequestSignerFactory the requestSignerFactory
     * @param additionalClientConfigurators Specific client configurators for different platforms
     *        and client providers
     */
    public StreamsAsyncClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            List<ClientConfigurator> additionalClientConfigurators) {
        // A null endpoint leaves endpoint selection to the provider's region, if it has one.
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                defaultRequestSignerFactory,
                additionalClientConfigurators,
                null);
    }

    /**
     * Creates a new StreamsAsyncClient.
     *
     * @param authenticationDetailsProvider The authentication details provider
     * @param configuration The optional configuration parameters for the client
     * @param clientConfigurator The optional configurator to customize the underlying http client
     * @param defaultRequestSignerFactory the requestSignerFactory
     * @param additionalClientConfigurators Specific client configurators for different platforms
     *        and client providers
     * @param endpoint The endpoint to use
     */
    public StreamsAsyncClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint) {
        // Strategy-specific signer factories come from the library defaults here.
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
     * Creates a new StreamsAsyncClient.
     *
     * @param authenticationDetailsProvider The authentication details provider
     * @param configuration The optional configuration parameters for the client
     * @param clientConfigurator The optional configurator to customize the underlying http client
     * @param defaultRequestSignerFactory the requestSignerFactory
     * @param signingStrategyRequestSignerFactories Strategy specific RequestSignerFactories.
     * @param additionalClientConfigurators Specific client configurators for different platforms
     *        and client providers
     * @param endpoint The endpoint to use
     */
    public StreamsAsyncClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint) {
        // Assigned before anything else because the instanceof checks below read this field.
        this.authenticationDetailsProvider = authenticationDetailsProvider;

        // The factory carries the optional configurator and the extra configurators into the
        // RestClient it creates.
        RestClientFactory restClientFactory =
                RestClientFactoryBuilder.builder()
                        .clientConfigurator(clientConfigurator)
                        .additionalClientConfigurators(additionalClientConfigurators)
                        .build();

    // The default signer is built for every provider type, not only basic ones.
    RequestSigner defaultRequestSigner = defaultRequestSignerFactory.createRequestSigner(SERVICE, authenticationDetailsProvider);
    Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();
    // Strategy-specific signers are only built for a BasicAuthenticationDetailsProvider; for other
    // providers an empty map is passed, leaving only the default signer.
    if (this.authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
      for (SigningStrategy s : SigningStrategy.values()) {
        // One signer per SigningStrategy value, so the factory map is expected to hold an entry
        // for every value.
        requestSigners.put(s, signingStrategyRequestSignerFactories.get(s).createRequestSigner(SERVICE, authenticationDetailsProvider));
      }
    }
    // The client must exist before the region and endpoint steps below, because both end in
    // client.setEndpoint.
    this.client = restClientFactory.create(defaultRequestSigner, requestSigners, configuration);

        // A provider that also supplies a region sets the endpoint first; if SERVICE has no
        // endpoint in that region, setRegion throws IllegalArgumentException out of the
        // constructor.
        if (this.authenticationDetailsProvider instanceof RegionProvider) {
            RegionProvider provider = (RegionProvider) this.authenticationDetailsProvider;
            if (provider.getRegion() != null) {
                this.setRegion(provider.getRegion());
                // This only logs the conflict; the explicit endpoint takes effect in the step
                // below.
                if (endpoint != null) {
                    LOG.info(
                            "Authentication details provider configured for region '{}', but endpoint specifically set to '{}'. Using endpoint setting instead of region.",
                            provider.getRegion(),
                            endpoint);
                }
            }
        }

        // Applied last, so an explicit endpoint replaces a region-derived one. For example, a
        // provider for region A plus an explicit endpoint E leaves the client pointed at E.
        if (endpoint != null) {
            this.setEndpoint(endpoint);
        }
    }

    // The returned Builder already knows SERVICE and starts with a STANDARD signer factory.
    public static Builder builder() {
        return new Builder(SERVICE);
    }

    @Override
    public void setEndpoint(String endpoint) {
        // Logged on every change, including the ones made during construction.
        LOG.info("Setting endpoint to {}", endpoint);
        client.setEndpoint(endpoint);
    };

    @Override
    public void setRegion(Region region) {
        // The lookup yields a Guava Optional; when it is absent, the exception is thrown and the
        // current endpoint stays unchanged.
        com.google.common.base.Optional<String> endpoint = region.getEndpoint(SERVICE);

        if (endpoint.isPresent()) {
            setEndpoint(endpoint.get());
        } else {
            throw new IllegalArgumentException(
                    "Endpoint for " + SERVICE + " is not known in region " + region);
        }
    }

    @Override
    public void setRegion(String regionId) {
        // Lower-casing with a fixed ENGLISH locale keeps ids matching regardless of the JVM
        // default locale; a null id fails here with NullPointerException.
        regionId = regionId.toLowerCase(Locale.ENGLISH);

        try {
            // The catch below also receives the IllegalArgumentException that setRegion(Region)
            // throws when the region is known but lacks this service, so that case falls back too.
            Region region = Region.fromRegionId(regionId);
            this.setRegion(region);
        } catch (IllegalArgumentException e) {
            LOG.info("Unknown regionId '{}', falling back to default endpoint format", regionId);
            // Unknown ids still get an endpoint, built from the service and the raw lower-cased id
            // instead of a region table entry.
            String endpoint = Region.formatDefaultRegionEndpoint(SERVICE, regionId);
            this.setEndpoint(endpoint);
        }
    }

    @Override
    public void close() {
        // Closes the RestClient shared by both calls.
        client.close();
    }

  
    /**
     * Retrieves a stream cursor.
     */
    @Override
    public Future<GetStreamCursor20190913Response> getStreamCursor20190913(
        GetStreamCursor20190913Request request,
        com.oracle.bmc.responses.AsyncHandler<GetStreamCursor20190913Request, GetStreamCursor20190913Response> handler)
    {
        // Returns after starting the request; results arrive through the handler and the returned
        // Future.
        LOG.trace("Called async getStreamCursor20190913");
        // The intercepted request is final so the anonymous classes below can capture it; retries
        // send this same intercepted request.
        final GetStreamCursor20190913Request interceptedRequest = GetStreamCursor20190913Converter.interceptRequest(request);

        // The invocation and transformer are built once and reused by every retry path below.
        WrappedInvocationBuilder ib = GetStreamCursor20190913Converter.fromRequest(client, interceptedRequest);
        Function<Response, GetStreamCursor20190913Response> transformer = GetStreamCursor20190913Converter.fromResponse();

        // A null handler is allowed and stays null; the wrapping below requires a non-null
        // handler.
        com.oracle.bmc.responses.AsyncHandler<GetStreamCursor20190913Request, GetStreamCursor20190913Response> handlerToUse = handler;

        // if the auth provider can be refreshed, the request will be retried
        if (handler != null && this.authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // The wrapper is built only for a refreshable provider. Its retryCall reissues the
            // same invocation with consumers bound to the wrapper itself (this), so a retried
            // call's outcome comes back through the wrapper rather than straight to the caller's
            // handler.
            handlerToUse = new RefreshAuthTokenWrappingAsyncHandler<GetStreamCursor20190913Request, GetStreamCursor20190913Response>(
                    (RefreshableOnNotAuthenticatedProvider<?>) authenticationDetailsProvider, handler) {
                @Override
                public void retryCall() {
                    Consumer<Response> onSuccess =
                            new SuccessConsumer<GetStreamCursor20190913Request, GetStreamCursor20190913Response>(this, transformer, interceptedRequest);
                    Consumer<Throwable> onError = new ErrorConsumer<GetStreamCursor20190913Request, GetStreamCursor20190913Response>(this, interceptedRequest);
                    client.get(ib, interceptedRequest, onSuccess, onError);
                }
            };
        }

        Consumer<Response> onSuccess =
                new SuccessConsumer<GetStreamCursor20190913Request, GetStreamCursor20190913Response>(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer<GetStreamCursor20190913Request, GetStreamCursor20190913Response>(handlerToUse, interceptedRequest);
        // Starts the request; the returned future completes with the raw JAX-RS Response, not the
        // typed response.
        Future<Response> responseFuture = client.get(ib, interceptedRequest, onSuccess, onError);

        // if the auth provider can be refreshed, the request will be retried
        if (this.authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // For a refreshable provider, the returned future gets the transformer, the provider
            // and a supplier. The supplier reissues the same invocation with the same consumers
            // when the future asks for another attempt.
            return new RefreshAuthTokenTransformingFuture<GetStreamCursor20190913Request, GetStreamCursor20190913Response>(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider<?>) this.authenticationDetailsProvider,
                    new Supplier<Future<Response>>() {
                        @Override
                        public Future<Response> get() {
                            return client.get(ib, interceptedRequest, onSuccess, onError);
                        }
                    });
        }

        // Otherwise get() on this future applies the transformer to the raw Response.
        return new TransformingFuture<Response, GetStreamCursor20190913Response>(
                responseFuture, transformer);
    }

    /**
     * Retrieves stream records.
     */
    @Override
    public Future<GetStreamRecords20190913Response> getStreamRecords20190913(
        GetStreamRecords20190913Request request,
        com.oracle.bmc.responses.AsyncHandler<GetStreamRecords20190913Request, GetStreamRecords20190913Response> handler)
    {
        LOG.trace("Called async getStreamRecords20190913");
        // Same flow as getStreamCursor20190913, with the records converter supplying interception,
        // the invocation and response conversion.
        final GetStreamRecords20190913Request interceptedRequest = GetStreamRecords20190913Converter.interceptRequest(request);

        WrappedInvocationBuilder ib = GetStreamRecords20190913Converter.fromRequest(client, interceptedRequest);
        Function<Response, GetStreamRecords20190913Response> transformer = GetStreamRecords20190913Converter.fromResponse();

        com.oracle.bmc.responses.AsyncHandler<GetStreamRecords20190913Request, GetStreamRecords20190913Response> handlerToUse = handler;

        // if the auth provider can be refreshed, the request will be retried
        if (handler != null && this.authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // As for the cursor call, the wrapper is built only when a handler exists and the
            // provider is refreshable; retryCall sends the same invocation with consumers bound to
            // the wrapper.
            handlerToUse = new RefreshAuthTokenWrappingAsyncHandler<GetStreamRecords20190913Request, GetStreamRecords20190913Response>(
                    (RefreshableOnNotAuthenticatedProvider<?>) authenticationDetailsProvider, handler) {
                @Override
                public void retryCall() {
                    Consumer<Response> onSuccess =
                            new SuccessConsumer<GetStreamRecords20190913Request, GetStreamRecords20190913Response>(this, transformer, interceptedRequest);
                    Consumer<Throwable> onError = new ErrorConsumer<GetStreamRecords20190913Request, GetStreamRecords20190913Response>(this, interceptedRequest);
                    client.get(ib, interceptedRequest, onSuccess, onError);
                }
            };
        }

        Consumer<Response> onSuccess =
                new SuccessConsumer<GetStreamRecords20190913Request, GetStreamRecords20190913Response>(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = new ErrorConsumer<GetStreamRecords20190913Request, GetStreamRecords20190913Response>(handlerToUse, interceptedRequest);
        // Starts the records request; the future carries the raw Response until transformed.
        Future<Response> responseFuture = client.get(ib, interceptedRequest, onSuccess, onError);

        // if the auth provider can be refreshed, the request will be retried
        if (this.authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // A refreshable provider gets a future that can reissue the same invocation through
            // the supplier.
            return new RefreshAuthTokenTransformingFuture<GetStreamRecords20190913Request, GetStreamRecords20190913Response>(
                    responseFuture,
                    transformer,
                    (RefreshableOnNotAuthenticatedProvider<?>) this.authenticationDetailsProvider,
                    new Supplier<Future<Response>>() {
                        @Override
                        public Future<Response> get() {
                            return client.get(ib, interceptedRequest, onSuccess, onError);
                        }
                    });
        }

        // Otherwise the raw Response is converted by the transformer when the future is read.
        return new TransformingFuture<Response, GetStreamRecords20190913Response>(
                responseFuture, transformer);
    }

  	// Package-private access to the shared RestClient.
  	RestClient getClient() {
        return client;
    }

    public static class Builder extends RegionalClientBuilder<Builder, StreamsAsyncClient> {
        private Builder(Service service) {
            super(service);
            // Starts with the STANDARD signing strategy for the default signer; the Builder's
            // other settings start unset.
            this.requestSignerFactory = new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        @Override
        public StreamsAsyncClient build(@NonNull AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            // A null provider fails here with a NullPointerException naming the parameter.
            if (authenticationDetailsProvider == null) {
                throw new NullPointerException("authenticationDetailsProvider");
            }

            // Goes through the six-argument constructor, so strategy-specific signer factories
            // come from DefaultRequestSignerFactory.createDefaultRequestSignerFactories(); the
            // Builder's unset fields are passed on unchanged.
            return new StreamsAsyncClient(
                    authenticationDetailsProvider,
                    this.configuration,
                    this.clientConfigurator,
                    this.requestSignerFactory,
                    this.additionalClientConfigurators,
                    this.endpoint);
        }
    }
}
