/*
 * Asynchronous client that posts events to the RQSINGESTION service through a signed RestClient.
 * The constructor builds the request signers and the RestClient, then picks an endpoint: a region
 * from the authentication provider first, then an explicit endpoint that overrides it. postEvent
 * converts the request through PostEventConverter, posts the event body, and returns a future that
 * turns the raw Response into a PostEventResponse. When the provider is refreshable, both the
 * future and any handler are wrapped so the same post can be reissued. setEndpoint and both
 * setRegion overloads all end by writing the endpoint into the shared RestClient.
 */
package com.oracle.pic.rqs.ingestion;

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
import com.oracle.pic.rqs.ingestion.internal.http.PostEventConverter;
import com.oracle.pic.rqs.ingestion.requests.PostEventRequest;
import com.oracle.pic.rqs.ingestion.responses.PostEventResponse;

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

public class RqsIngestionAsyncClient implements RqsIngestionAsync {
    private static final Logger LOG = LoggerFactory.getLogger(RqsIngestionAsyncClient.class);
    /**
     * Service instance for RqsIngestion.
     */
    public static final Service SERVICE = Services.serviceBuilder()
            .serviceName("RQSINGESTION")
            .serviceEndpointPrefix("query")
            .serviceEndpointTemplate("https://query.{region}.{secondLevelDomain}")
            .build();

    /**
     * Created once in the constructor and shared by every request; close() closes it.
     */
    private final RestClient client;
    /**
     * Kept as the abstract type so postEvent can test at call time whether it is refreshable; the
     * constructor also checks it for Basic and RegionProvider.
     */
    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;

    /**
     * The shorter constructors each fill one default and delegate: null configuration, null
     * configurator, a STANDARD signer factory, an empty additional-configurator list, a null
     * endpoint, and finally the default per-strategy signer factories.
     */
    public RqsIngestionAsyncClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        this(authenticationDetailsProvider, null);
    }

    public RqsIngestionAsyncClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration) {
        this(authenticationDetailsProvider, configuration, null);
    }

    public RqsIngestionAsyncClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration, ClientConfigurator clientConfigurator) {
        this(authenticationDetailsProvider, configuration, clientConfigurator, new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    public RqsIngestionAsyncClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration, ClientConfigurator clientConfigurator, RequestSignerFactory defaultRequestSignerFactory) {
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory, new ArrayList<ClientConfigurator>());
    }

    public RqsIngestionAsyncClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration, ClientConfigurator clientConfigurator, RequestSignerFactory defaultRequestSignerFactory, List<ClientConfigurator> additionalClientConfigurators) {
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory, additionalClientConfigurators, null);
    }

    public RqsIngestionAsyncClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration, ClientConfigurator clientConfigurator, RequestSignerFactory defaultRequestSignerFactory, List<ClientConfigurator> additionalClientConfigurators, String endpoint) {
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory,
                DefaultRequestSignerFactory.createDefaultRequestSignerFactories(),
                additionalClientConfigurators, endpoint);
    }

    public RqsIngestionAsyncClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration, ClientConfigurator clientConfigurator, RequestSignerFactory defaultRequestSignerFactory, Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories, List<ClientConfigurator> additionalClientConfigurators, String endpoint) {
        this.authenticationDetailsProvider = authenticationDetailsProvider;
        final RestClientFactory restClientFactory = RestClientFactoryBuilder.builder()
                .clientConfigurator(clientConfigurator)
                .additionalClientConfigurators(additionalClientConfigurators)
                .build();
        // The default signer is always built; the per-strategy map below stays empty unless the
        // provider is a BasicAuthenticationDetailsProvider.
        final RequestSigner defaultRequestSigner = defaultRequestSignerFactory.createRequestSigner(SERVICE, this.authenticationDetailsProvider);
        Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<SigningStrategy, RequestSigner>();
        if (this.authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            // Each SigningStrategy value needs an entry in signingStrategyRequestSignerFactories,
            // otherwise get returns null and this throws NullPointerException.
            for (SigningStrategy s : SigningStrategy.values()) {
                requestSigners.put(s, signingStrategyRequestSignerFactories.get(s).createRequestSigner(SERVICE, this.authenticationDetailsProvider));
            }
        }
        this.client = restClientFactory.create(defaultRequestSigner, requestSigners, configuration);
        // The provider's region is applied before the explicit endpoint so that the endpoint, set
        // afterwards, overrides it; a null region sets nothing here.
        if (this.authenticationDetailsProvider instanceof RegionProvider) {
            RegionProvider provider = (RegionProvider)this.authenticationDetailsProvider;
            if (provider.getRegion() != null) {
                // Throws IllegalArgumentException if the service has no endpoint in that region,
                // which aborts construction.
                this.setRegion(provider.getRegion());
                if (endpoint != null) {
                    LOG.info("Authentication details provider configured for region '{}', but endpoint specifically set to '{}'. Using endpoint setting instead of region.", new Object[]{provider.getRegion(), endpoint});
                }
            }
        }

        if (endpoint != null) {
            this.setEndpoint(endpoint);
        }

    }

    /**
     * The Builder starts with a STANDARD request signer factory and its build passes the collected
     * settings to the six-argument constructor.
     */
    public static Builder builder() {
        return new Builder(SERVICE);
    }

    @Override
    public void setEndpoint(String endpoint) {
        LOG.info("Setting endpoint to {}", endpoint);
        client.setEndpoint(endpoint);
    }

    @Override
    public void setRegion(Region region) {
        // Resolves SERVICE's endpoint for this region; an absent Optional means the region has no
        // endpoint for this service.
        Optional<String> endpoint = region.getEndpoint(SERVICE);
        if (endpoint.isPresent()) {
            this.setEndpoint(endpoint.get());

        } else {
            throw new IllegalArgumentException("Endpoint for " + SERVICE + " is not known in region " + region);
        }
    }

    @Override
    public void setRegion(String regionId) {
        // The ENGLISH locale keeps lowercasing independent of the default locale (a Turkish
        // default would map 'I' to a dotless i); a null regionId throws NullPointerException here.
        regionId = regionId.toLowerCase(Locale.ENGLISH);
        // The catch also covers the IllegalArgumentException that setRegion(Region) throws for a
        // known region without this service, so both cases fall back to the formatted default
        // endpoint.
        try {
            Region region = Region.fromRegionId(regionId);
            this.setRegion(region);

        } catch(IllegalArgumentException e) {
            LOG.info("Unknown regionId '{}', falling back to default endpoint format", regionId);
            final String endpoint = Region.formatDefaultRegionEndpoint(SERVICE, regionId);
            this.setEndpoint(endpoint);

        }
    }

    @Override
    public void close() {
        client.close();
    }

    @Override
    public Future<PostEventResponse> postEvent(PostEventRequest request, AsyncHandler<PostEventRequest, PostEventResponse> handler) {
        LOG.trace("Called async postEvent");
        // The intercepted request, not the original, is used for the invocation, the body and the
        // consumers, including every repeated post.
        PostEventRequest interceptedRequest = PostEventConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = PostEventConverter.fromRequest(client, interceptedRequest);
        final Function<Response, PostEventResponse> transformer = PostEventConverter.fromResponse();
        // With no handler no consumers are created, and the caller gets the result only from the
        // returned Future.
        AsyncHandler<PostEventRequest, PostEventResponse> handlerToUse = handler;
        // Wrapping happens only when a handler was given and the provider is refreshable;
        // retryCall reposts the same invocation and event, with new consumers bound to the wrapper
        // itself.
        if (handler != null && this.authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            handlerToUse = new RefreshAuthTokenWrappingAsyncHandler<PostEventRequest, PostEventResponse>((RefreshableOnNotAuthenticatedProvider)this.authenticationDetailsProvider, handler) {
                @Override
                public void retryCall() {
                    Consumer<Response> onSuccess = new SuccessConsumer(this, transformer, interceptedRequest);
                    Consumer<Throwable> onError = new ErrorConsumer(this, interceptedRequest);
                    RqsIngestionAsyncClient.this.client.post(ib, interceptedRequest.getEvent(), interceptedRequest, onSuccess, onError);
                }
            };
        }

        // Both consumers use handlerToUse, so with a refreshable provider results pass through the
        // wrapper rather than straight to the caller's handler.
        Consumer<Response> onSuccess = handler == null ? null : new SuccessConsumer(handlerToUse, transformer, interceptedRequest);
        Consumer<Throwable> onError = handler == null ? null : new ErrorConsumer(handlerToUse, interceptedRequest);
        Future<Response> responseFuture = this.client.post(ib, interceptedRequest.getEvent(), interceptedRequest, onSuccess, onError);
        // For a refreshable provider the future gets a Supplier that repeats the same post with
        // the same consumers, letting RefreshAuthTokenTransformingFuture issue the call again
        // after a token refresh.
        if (this.authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            final Consumer<Response> finalOnSuccess = onSuccess;
            final Consumer<Throwable> finalOnError = onError;
            return new RefreshAuthTokenTransformingFuture(responseFuture, transformer, (RefreshableOnNotAuthenticatedProvider)this.authenticationDetailsProvider, new Supplier<Future<Response>>() {
                @Override
                public Future<Response> get() {
                    return RqsIngestionAsyncClient.this.client.post(ib, interceptedRequest.getEvent(), interceptedRequest, finalOnSuccess, finalOnError);
                }
            });
        } else {
            // Otherwise the future applies transformer to the Response when it is read.
            return new TransformingFuture(responseFuture, transformer);
        }
    }

    /**
     * Gets the underlying HTTP client.
     *
     * @return The client
     */
    RestClient getClient() {
        // Package-private, so only code in this package reaches the raw RestClient.
        return client;
    }

    /**
     * Configuration, clientConfigurator, additionalClientConfigurators and endpoint come from
     * RegionalClientBuilder; build forwards them to the six-argument constructor, which adds the
     * default per-strategy signer factories.
     */
    public static class Builder extends RegionalClientBuilder<Builder, RqsIngestionAsyncClient> {
        /**
         * Creates a builder with the following default values:
         * - SigningStrategy: STANDARD
         *
         * @param service The service instance
         */
        private Builder(Service service) {
            super(service);
            this.requestSignerFactory = new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        @Override
        public RqsIngestionAsyncClient build(@NonNull AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            // A null provider fails with a NullPointerException naming the parameter, before any
            // signer or RestClient is created.
            if (authenticationDetailsProvider == null) {
                throw new NullPointerException("authenticationDetailsProvider");
            } else {
                return new RqsIngestionAsyncClient(authenticationDetailsProvider, this.configuration, this.clientConfigurator, this.requestSignerFactory, this.additionalClientConfigurators, this.endpoint);
            }
        }
    }
}
