package com.oracle.pic.rqs.ingestion;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.oracle.bmc.ClientConfiguration;
import com.oracle.bmc.Region;
import com.oracle.bmc.Service;
import com.oracle.bmc.Services;
import com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider;
import com.oracle.bmc.auth.BasicAuthenticationDetailsProvider;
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
import com.oracle.bmc.retrier.BmcGenericRetrier;
import com.oracle.bmc.retrier.Retriers;
import com.oracle.bmc.retrier.RetryConfiguration;
import com.oracle.bmc.retrier.TokenRefreshRetrier;
import com.oracle.pic.rqs.ingestion.internal.http.PostEventConverter;
import com.oracle.pic.rqs.ingestion.requests.PostEventRequest;
import com.oracle.pic.rqs.ingestion.responses.PostEventResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.ws.rs.core.Response;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client for the RqsIngestion service. Each public constructor delegates to the next longer one,
 * ending in the seven-argument constructor that does all the setup.
 */
public class RqsIngestionClient implements RqsIngestion {
    private static final Logger LOG = LoggerFactory.getLogger(RqsIngestionClient.class);

    /**
     * Service instance for RqsIngestion.
     */
    public static final Service SERVICE =
            Services.serviceBuilder()
                    .serviceName("RQSINGESTION")
                    .serviceEndpointPrefix("query")
                    .serviceEndpointTemplate("https://query.{region}.{secondLevelDomain}")
                    .build();

    private static final int MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS = 2;

    private final RestClient client;
    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;
    private final RetryConfiguration retryConfiguration;

    /**
     * Building an RQS Ingestion Client with an authentication Provider
     *
     * @param authenticationDetailsProvider The authentication provider to be used when signing requests
     */
    public RqsIngestionClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        // A null configuration becomes ClientConfiguration.builder().build() further down the
        // chain.
        this(authenticationDetailsProvider, null);
    }

    /**
     * Building an RQS Ingestion Client with an authentication Provider and custom client configuration
     *
     * @param authenticationDetailsProvider The authentication provider to be used when signing requests
     * @param configuration The client configuration
     */
    public RqsIngestionClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider,
                              ClientConfiguration configuration) {
        this(authenticationDetailsProvider, configuration, null);
    }

    /**
     * Building an RQS Ingestion Client with an authentication Provider and custom configuration hook
     *
     * @param authenticationDetailsProvider The authentication provider to be used when signing requests
     * @param configuration The client configuration
     * @param clientConfigurator An additional hook to allow the modification of the client
     */
    public RqsIngestionClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider,
                              ClientConfiguration configuration,
                              ClientConfigurator clientConfigurator) {
        // Requests are signed with the STANDARD strategy unless a different factory is supplied.
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    /**
     * Building an RQS Ingestion Client with an authentication Provider and custom configuration hook
     *
     * @param authenticationDetailsProvider The authentication provider to be used when signing requests
     * @param configuration The client configuration
     * @param clientConfigurator An additional hook to allow the modification of the client
     * @param defaultRequestSignerFactory A request signer factory to override the default signer creation
     */
    public RqsIngestionClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                              ClientConfiguration configuration,
                              ClientConfigurator clientConfigurator,
                              RequestSignerFactory defaultRequestSignerFactory) {
        // An empty list means only clientConfigurator customises the REST client.
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                defaultRequestSignerFactory,
                new ArrayList<>());
    }

    /**
     * Building an RQS Ingestion Client with an authentication Provider and custom configuration hook
     *
     * @param authenticationDetailsProvider The authentication provider to be used when signing requests
     * @param configuration The client configuration
     * @param clientConfigurator An additional hook to allow the modification of the client
     * @param defaultRequestSignerFactory A request signer factory to override the default signer creation
     * @param additionalClientConfigurators An additional hook to allow the modification of the client
     */
    public RqsIngestionClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                              ClientConfiguration configuration,
                              ClientConfigurator clientConfigurator,
                              RequestSignerFactory defaultRequestSignerFactory,
                              List<ClientConfigurator> additionalClientConfigurators) {
        // A null endpoint leaves the endpoint to the provider's region, if it has one.
        this(authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                defaultRequestSignerFactory,
                additionalClientConfigurators,
                null);
    }

    /**
     * Building an RQS Ingestion Client with an authentication Provider and custom configuration hook
     *
     * @param authenticationDetailsProvider The authentication provider to be used when signing requests
     * @param configuration The client configuration
     * @param clientConfigurator An additional hook to allow the modification of the client
     * @param defaultRequestSignerFactory A request signer factory to override the default signer creation
     * @param additionalClientConfigurators An additional hook to allow the customisation of the client
     * @param endpoint The endpoint to be used
     */
    public RqsIngestionClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                              ClientConfiguration configuration,
                              ClientConfigurator clientConfigurator,
                              RequestSignerFactory defaultRequestSignerFactory,
                              List<ClientConfigurator> additionalClientConfigurators,
                              String endpoint) {
        // Per-strategy factories come from the defaults. They are only consulted for a
        // BasicAuthenticationDetailsProvider.
        this(authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                defaultRequestSignerFactory,
                DefaultRequestSignerFactory.createDefaultRequestSignerFactories(),
                additionalClientConfigurators,
                endpoint);
    }

    /**
     * Building an RQS Ingestion Client with an authentication Provider and custom configuration hook
     *
     * @param authenticationDetailsProvider The authentication provider to be used when signing requests
     * @param configuration The client configuration
     * @param clientConfigurator An additional hook to allow the customisation of the client
     * @param defaultRequestSignerFactory A request signer factory to override the default signer creation
     * @param signingStrategyRequestSignerFactories Factories to override request signer creation per signing strategy
     * @param endpoint The endpoint to be used
     * @param additionalClientConfigurators An additional hook to allow the customisation of the client
     */
    public RqsIngestionClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                              ClientConfiguration configuration,
                              ClientConfigurator clientConfigurator,
                              RequestSignerFactory defaultRequestSignerFactory,
                              Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
                              List<ClientConfigurator> additionalClientConfigurators,
                              String endpoint) {
        // Assigned first, because signer creation and the region lookup below read this field.
        this.authenticationDetailsProvider = authenticationDetailsProvider;

        RestClientFactory restClientFactory = RestClientFactoryBuilder.builder()
                .clientConfigurator(clientConfigurator)
                .additionalClientConfigurators(additionalClientConfigurators)
                .build();

        // defaultRequestSignerFactory must not be null. The signer is created once here and reused
        // for every request.
        RequestSigner defaultRequestSigner = defaultRequestSignerFactory.createRequestSigner(SERVICE, this.authenticationDetailsProvider);
        Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();
        // Any other provider type gets an empty per-strategy map and relies on the default signer
        // alone.
        if (this.authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            // Per-strategy signers are only created for a BasicAuthenticationDetailsProvider
            for (SigningStrategy s : SigningStrategy.values()) {
                // Every SigningStrategy value needs an entry in the map. A missing one makes
                // get(s) return null, and construction fails with NullPointerException.
                requestSigners.put(
                        s, signingStrategyRequestSignerFactories.get(s).createRequestSigner(SERVICE, authenticationDetailsProvider));
            }
        }

        ClientConfiguration clientConfigurationToUse = configuration != null ? configuration :
                ClientConfiguration.builder().build();
        // Kept so postEvent can fall back to it when a request carries no retry configuration of
        // its own.
        this.retryConfiguration = clientConfigurationToUse.getRetryConfiguration();
        // The REST client has to exist before setRegion or setEndpoint below, since both write its
        // endpoint.
        this.client = restClientFactory.create(defaultRequestSigner, requestSigners, clientConfigurationToUse);

        // If the auth details has an associated region then use that to lookup the endpoint, unless the endpoint was
        // specifically set via the endpoint passed to constructor or to builder
        if (this.authenticationDetailsProvider instanceof RegionProvider) {
            RegionProvider provider = (RegionProvider) this.authenticationDetailsProvider;
            if (provider.getRegion() != null) {
                // This runs even when an explicit endpoint was passed. A region with no known
                // endpoint for SERVICE therefore throws IllegalArgumentException before the
                // endpoint below is reached.
                setRegion(provider.getRegion());
                if (endpoint != null) {
                    LOG.info("Authentication details provider configured for region '{}', " +
                                    "but endpoint specifically set to '{}'. Using endpoint setting instead of region.",
                            provider.getRegion(),
                            endpoint);
                }
            }
        }

        // If the endpoint is passed in constructor or builder, then set it - this will override the region (if set)
        if (endpoint != null) {
            // Applied after the region, so an explicit endpoint always replaces the region-derived
            // one.
            setEndpoint(endpoint);
        }
    }

    /**
     * Creates a builder for the RqsIngestion service
     * @return a builder instance
     */
    public static Builder builder() {
        // The builder starts with a STANDARD-strategy signer factory, matching the three-argument
        // constructor.
        return new Builder(SERVICE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setEndpoint(String endpoint) {
        LOG.info("Setting endpoint to {}", endpoint);
        client.setEndpoint(endpoint);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setRegion(Region region) {
        Optional<String> endpoint = region.getEndpoint(SERVICE);
        if (endpoint.isPresent()) {
            setEndpoint(endpoint.get());
        } else {
            // The current endpoint is left unchanged when this throws.
            throw new IllegalArgumentException(
                    "Endpoint for " + SERVICE + " is not known in region " + region);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setRegion(String regionId) {
        // Avoid errors with case of input regionId
        regionId = regionId.toLowerCase(Locale.ENGLISH);

        // An unknown id and a known region without an endpoint for SERVICE both throw
        // IllegalArgumentException inside this block. Both fall back to the default endpoint
        // format. A null regionId fails before this with NullPointerException.
        try {
            Region region = Region.fromRegionId(regionId);
            // known region
            setRegion(region);
        } catch (IllegalArgumentException e) {
            // unknown region
            LOG.info("Unknown regionId '{}', falling back to default endpoint format", regionId);
            // Built from the lower-cased id, so mixed-case input gives the same endpoint as lower
            // case.
            String endpoint = Region.formatDefaultRegionEndpoint(SERVICE, regionId);
            setEndpoint(endpoint);
        }
    }

    /**
     * Closes the client, cleaning up any resources used.
     */
    @Override
    public void close() {
        client.close();
    }

    /**
     * Posts an event to the service.
     *
     * @param request the request to send
     * @return A response containing the results of the operation from the service
     */
    @Override
    public PostEventResponse postEvent(PostEventRequest request) {
        LOG.trace("Called postEvent");
        // Everything after this uses the intercepted request, which may differ from the one passed
        // in.
        PostEventRequest interceptedRequest = PostEventConverter.interceptRequest(request);
        // Built once and reused by every retry attempt.
        WrappedInvocationBuilder ib = PostEventConverter.fromRequest(client, interceptedRequest);
        Function<Response, PostEventResponse> transformer = PostEventConverter.fromResponse();

        // A retry configuration on the request takes precedence over the one from the client
        // configuration.
        BmcGenericRetrier retrier =
            Retriers.createPreferredRetrier(interceptedRequest.getRetryConfiguration(), retryConfiguration);

        return retrier.execute(interceptedRequest, retryRequest -> {
            // Created afresh for each outer attempt. The token-refresh retry runs nested inside
            // the outer retry loop.
            TokenRefreshRetrier tokenRefreshRetrier = new TokenRefreshRetrier(authenticationDetailsProvider);
            return tokenRefreshRetrier.execute(retryRequest, r -> {
                // The body is the event from r, the request as handed to this attempt.
                Response response = client.post(ib, r.getEvent(), r);
                return transformer.apply(response);
            });
        });
    }

    /*
     * Package-private access to the underlying REST client.
     */
    @SuppressWarnings({"unused"})
    RestClient getClient() {
        return client;
    }

    /**
     * Builder for constructing a client with custom configuration through {@link ClientConfigurator}
     * @see RqsIngestionClient#RqsIngestionClient(BasicAuthenticationDetailsProvider,
     * ClientConfiguration, ClientConfigurator)
     */
    public static class Builder extends RegionalClientBuilder<Builder, RqsIngestionClient> {
        /**
         * Private, so instances come only from builder().
         */
        private Builder(Service service) {
            super(service);
            this.requestSignerFactory = new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        @Override
        public RqsIngestionClient build(@NonNull AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            // A null provider fails here with NullPointerException naming the parameter, before
            // any client setup.
            if (authenticationDetailsProvider == null) {
                throw new NullPointerException("authenticationDetailsProvider");
            }
            // Null builder fields get the same defaults as the constructor chain: a default
            // configuration and, without an endpoint, the provider's region.
            return new RqsIngestionClient(
                    authenticationDetailsProvider,
                    configuration,
                    clientConfigurator,
                    requestSignerFactory,
                    signingStrategyRequestSignerFactories,
                    additionalClientConfigurators,
                    endpoint
            );
        }
    }
}
