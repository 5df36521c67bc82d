/*
 * A synchronous HTTP client that sends three kinds of GET request to the service described by
 * SERVICE. Every public constructor delegates down a chain to the protected one. That constructor
 * builds a RestClientFactory, settles the configuration, retry and circuit-breaker settings, calls
 * refreshClient to create the RestClient, and then applies the provider's region and any explicit
 * endpoint. The volatile client is replaced under the clientUpdate lock together with
 * overrideEndpoint, so a refresh keeps an endpoint chosen earlier. Each request method intercepts
 * its request, builds an invocation, and runs the GET inside a preferred retrier wrapped around a
 * token-refresh retrier before converting the JAX-RS response.
 */
package com.oracle.pic.telemetry.dianoga;

import com.oracle.bmc.ClientConfiguration;
import com.oracle.bmc.Region;
import com.oracle.bmc.Service;
import com.oracle.bmc.ServiceDetails;
import com.oracle.bmc.Services;
import com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider;
import com.oracle.bmc.auth.BasicAuthenticationDetailsProvider;
import com.oracle.bmc.auth.ProvidesClientConfigurators;
import com.oracle.bmc.auth.RegionProvider;
import com.oracle.bmc.circuitbreaker.CircuitBreakerConfiguration;
import com.oracle.bmc.common.RegionalClientBuilder;
import com.oracle.bmc.http.ApacheUtils;
import com.oracle.bmc.http.ClientConfigurator;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.RestClientFactory;
import com.oracle.bmc.http.internal.RestClientFactoryBuilder;
import com.oracle.bmc.http.internal.RetryUtils;
import com.oracle.bmc.http.signing.RequestSigner;
import com.oracle.bmc.http.signing.RequestSignerFactory;
import com.oracle.bmc.http.signing.SigningStrategy;
import com.oracle.bmc.http.signing.internal.DefaultRequestSignerFactory;
import com.oracle.bmc.internal.GuavaUtils;
import com.oracle.bmc.retrier.BmcGenericRetrier;
import com.oracle.bmc.retrier.Retriers;
import com.oracle.bmc.retrier.RetryConfiguration;
import com.oracle.bmc.retrier.TokenRefreshRetrier;
import com.oracle.bmc.util.CircuitBreakerUtils;
import com.oracle.bmc.util.RealmSpecificEndpointTemplateUtils;
import com.oracle.pic.telemetry.dianoga.internal.http.FleetsFilteredGetConverter;
import com.oracle.pic.telemetry.dianoga.internal.http.FleetsFleetGetConverter;
import com.oracle.pic.telemetry.dianoga.internal.http.FleetsGetConverter;
import com.oracle.pic.telemetry.dianoga.requests.FleetsFilteredGetRequest;
import com.oracle.pic.telemetry.dianoga.requests.FleetsFleetGetRequest;
import com.oracle.pic.telemetry.dianoga.requests.FleetsGetRequest;
import com.oracle.pic.telemetry.dianoga.responses.FleetsFilteredGetResponse;
import com.oracle.pic.telemetry.dianoga.responses.FleetsFleetGetResponse;
import com.oracle.pic.telemetry.dianoga.responses.FleetsGetResponse;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.annotation.Nonnull;

import org.glassfish.jersey.apache.connector.ApacheConnectionClosingStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FleetsClient implements Fleets {
    /**
     * Descriptor shared by signer creation, the region endpoint lookup in setRegion, the default
     * endpoint formatting for unknown region ids, and the realm-specific template; the endpoint
     * template carries {ad} and {region} placeholders.
     */
    public static final Service SERVICE = Services.serviceBuilder()
            .serviceName("FLEETS")
			.serviceEndpointPrefix("telemetry-api")
            .serviceEndpointTemplate("https://telemetry-api.svc.{ad}.{region}")
            .endpointServiceName("Dianoga service")
            .build();

    private static final int MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS = 2;
    private static final Logger LOG = LoggerFactory.getLogger(FleetsClient.class);

    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;
    private final RetryConfiguration retryConfiguration;
    private final ApacheConnectionClosingStrategy apacheConnectionClosingStrategy;
    private final RestClientFactory restClientFactory;
    private final RequestSignerFactory defaultRequestSignerFactory;
    private final Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories;
    private final boolean isNonBufferingApacheClient;
    private final ClientConfiguration clientConfigurationToUse;
    private final CircuitBreakerConfiguration circuitBreakerConfiguration;
    /**
     * Not final: the constructor and both setRegion overloads set it, and
     * useRealmSpecificEndpointTemplate reads it; it stays null if no region is ever set.
     */
    private String regionId;

    /**
     * Returns whichever RestClient is current; the object can differ from one call to the next
     * once refreshClient has run again.
     */
    RestClient getClient() {
        return client;
    }

    /**
     * Lock that keeps the overrideEndpoint write and the client update together, so a concurrent
     * refreshClient cannot install a client that misses an endpoint just set.
     */
    private final Object clientUpdate = new Object();
    /**
     * Volatile because request methods, getEndpoint and close read it without taking clientUpdate.
     */
    private volatile RestClient client;
    /**
     * Endpoint last passed to setEndpoint, reapplied to every client built by refreshClient; null
     * until setEndpoint is first called.
     */
    private volatile String overrideEndpoint = null;

    /**
     * Each public constructor fills in one default and delegates: null configuration, null
     * configurator, a STANDARD signer factory, an empty configurator list, a null endpoint, the
     * default per-strategy factory map, and finally a fresh RestClientFactoryBuilder.
     */
    public FleetsClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        this(authenticationDetailsProvider, null);
    }

    public FleetsClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider,
                        ClientConfiguration configuration) {
        this(authenticationDetailsProvider, configuration, null);
    }

    public FleetsClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider,
                        ClientConfiguration configuration,
                        ClientConfigurator clientConfigurator) {
        this(authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    public FleetsClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                        ClientConfiguration configuration,
                        ClientConfigurator clientConfigurator,
                        RequestSignerFactory defaultRequestSignerFactory) {
        this(authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                defaultRequestSignerFactory,
                new ArrayList<>());
    }

    public FleetsClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                        ClientConfiguration configuration,
                        ClientConfigurator clientConfigurator,
                        RequestSignerFactory defaultRequestSignerFactory,
                        List<ClientConfigurator> additionalClientConfigurators) {
        this(authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                defaultRequestSignerFactory,
                additionalClientConfigurators,
                null);
    }

    public FleetsClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                        ClientConfiguration configuration,
                        ClientConfigurator clientConfigurator,
                        RequestSignerFactory defaultRequestSignerFactory,
                        List<ClientConfigurator> additionalClientConfigurators,
                        String endpoint) {
        this(authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                defaultRequestSignerFactory,
                DefaultRequestSignerFactory.createDefaultRequestSignerFactories(),
                additionalClientConfigurators,
                endpoint);
    }

    public FleetsClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                        ClientConfiguration configuration,
                        ClientConfigurator clientConfigurator,
                        RequestSignerFactory defaultRequestSignerFactory,
                        Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
                        List<ClientConfigurator> additionalClientConfigurators,
                        String endpoint) {
        this(authenticationDetailsProvider, configuration, clientConfigurator,
                defaultRequestSignerFactory, signingStrategyRequestSignerFactories,
                additionalClientConfigurators, endpoint, RestClientFactoryBuilder.builder());
    }

    /**
     * Does the real setup; the steps run in a fixed order because later steps read fields set
     * earlier and setEndpoint needs a live client.
     */
    protected FleetsClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                           ClientConfiguration configuration,
                           ClientConfigurator clientConfigurator,
                           RequestSignerFactory defaultRequestSignerFactory,
                           Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
                           List<ClientConfigurator> additionalClientConfigurators,
                           String endpoint,
                           RestClientFactoryBuilder restClientFactoryBuilder) {
        this.authenticationDetailsProvider = authenticationDetailsProvider;
        List<ClientConfigurator> authenticationDetailsConfigurators = new ArrayList<>();
        // Providers that supply their own configurators contribute them; other providers add none.
        if (this.authenticationDetailsProvider instanceof ProvidesClientConfigurators) {
            authenticationDetailsConfigurators.addAll(
                    ((ProvidesClientConfigurators)this.authenticationDetailsProvider).getClientConfigurators());
        }
        // Caller-supplied additional configurators come first and the provider's are appended
        // after them in the list handed to the factory.
        List<ClientConfigurator> allConfigurators = new ArrayList<>(additionalClientConfigurators);
        allConfigurators.addAll(authenticationDetailsConfigurators);
        this.restClientFactory = restClientFactoryBuilder
                .clientConfigurator(clientConfigurator)
                .additionalClientConfigurators(allConfigurators)
                .build();

        // Both flags are derived from the configurator the built factory reports, not directly
        // from the clientConfigurator argument.
        this.isNonBufferingApacheClient = ApacheUtils.isNonBufferingClientConfigurator(
                this.restClientFactory.getClientConfigurator());
        this.apacheConnectionClosingStrategy = ApacheUtils.getApacheConnectionClosingStrategy(
                this.restClientFactory.getClientConfigurator());
        // A null configuration is replaced with a default-built one; the circuit-breaker lookup
        // below still receives the raw argument, which may be null.
        this.clientConfigurationToUse = configuration != null
                ? configuration
                : ClientConfiguration.builder().build();

        this.defaultRequestSignerFactory = defaultRequestSignerFactory;
        this.signingStrategyRequestSignerFactories = signingStrategyRequestSignerFactories;

        // Used as the fallback in each request method when the request carries no retry
        // configuration of its own.
        this.retryConfiguration = clientConfigurationToUse.getRetryConfiguration();

        CircuitBreakerConfiguration userCircuitBreakerConfiguration = CircuitBreakerUtils
                .getUserDefinedCircuitBreakerConfiguration(configuration);

        // Without a user-defined circuit breaker, the library default is used, so the field is
        // never left null.
        if (userCircuitBreakerConfiguration == null) {
            this.circuitBreakerConfiguration = CircuitBreakerUtils.DEFAULT_CIRCUIT_BREAKER_CONFIGURATION;
        } else {
            this.circuitBreakerConfiguration = userCircuitBreakerConfiguration;
        }

        // Must run before setRegion and setEndpoint, because setEndpoint calls client.setEndpoint
        // and client is still null until this call.
        refreshClient();

        if (this.authenticationDetailsProvider instanceof RegionProvider) {
            RegionProvider provider = (RegionProvider) this.authenticationDetailsProvider;
            if (provider.getRegion() != null) {
                this.regionId = provider.getRegion().getRegionId();
                // Throws IllegalArgumentException out of the constructor if the provider's region
                // has no endpoint for SERVICE.
                setRegion(provider.getRegion());

                // The region's endpoint has just been applied, and the explicit endpoint below
                // replaces it; for example, a region endpoint X and an endpoint argument Y leave
                // the client on Y.
                if (endpoint != null) {
                    // then we should log the case that we're overriding the region's endpoint by
                    // setting the endpoint
                    LOG.info("Authentication details provider configured for region '{}'," +
                                    " but endpoint specifically set to '{}'. Using endpoint setting instead of region.",
                            provider.getRegion(), endpoint);
                }
            }
        }

        // Runs after the region step so an explicit endpoint always wins over the provider's
        // region.
        if (endpoint != null) {
            setEndpoint(endpoint);
        }
    }

    /**
     * Builder pattern to create a client. Please ensure that you close() the client
     * after you are done to avoid descriptor/memory leak.
     * @return Builder
     */
    public static Builder builder() {
        // Every builder starts from the SERVICE descriptor, so region lookups in the builder
        // resolve against the same service as the client.
        return new Builder(SERVICE);
    }

    /**
     * Builder pattern class to create the client
     */
    public static class Builder extends RegionalClientBuilder<Builder, FleetsClient> {
        private Builder(Service service) {
            super(service);
            // Default signer factory; build passes it on unless the builder's setters replaced it.
            this.requestSignerFactory = new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        @Override
        public FleetsClient build(@Nonnull AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            // The @Nonnull annotation does no runtime check, so the null case is rejected here
            // explicitly before the constructor chain is entered.
            if (authenticationDetailsProvider == null) {
                throw new NullPointerException("authenticationDetailsProvider is marked non-null but is null");
            }
            return new FleetsClient(authenticationDetailsProvider,
                    configuration,
                    clientConfigurator,
                    requestSignerFactory,
                    signingStrategyRequestSignerFactories,
                    additionalClientConfigurators,
                    endpoint);
        }
    }


    /**
     * Rebuild the backing client using details from the authentication details provider.
     * This method is automatically called when this object is constructed for the first
     * time. Only call this method again if the configuration for the authentication details
     * provider has changed in a way that should invalidate the existing client.
     */
    @Override
    public void refreshClient() {
        // On the call made from the constructor no client exists yet, so null is logged.
        LOG.info("Refreshing client '{}'.", client != null ? this.client.getClass() : null);
        RequestSigner defaultRequestSigner =
                defaultRequestSignerFactory.createRequestSigner(SERVICE, authenticationDetailsProvider);
        Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();
        // Only basic authentication providers get the per-strategy signers; for any other provider
        // the map stays empty and only the default signer is used.
        if (authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            /*
            Request signers capable of using alternate signing strategies allow setting any of
            the signing strategies, so we prepare all of them to drive the behaviour via setting the
            allowed strategies using BmcRequest.setAllowedSigningStrategies()
             */
            for (SigningStrategy s : SigningStrategy.values()) {
                // Requires signingStrategyRequestSignerFactories to hold a factory for every
                // SigningStrategy value, since the lookup result is used directly.
                requestSigners.put(s,
                        signingStrategyRequestSignerFactories.get(s)
                                .createRequestSigner(SERVICE, authenticationDetailsProvider)
                );
            }

        }

        // The new client is built outside the lock so signer and connection setup do not block
        // setEndpoint callers.
        final RestClient refreshedClient = restClientFactory.create(
                defaultRequestSigner,
                requestSigners,
                clientConfigurationToUse,
                isNonBufferingApacheClient,
                null,
                this.circuitBreakerConfiguration);
        // Here we set ensure the endpoint is always set.
        // Happens only when user explicitly calls `refreshClient()`.
        synchronized (clientUpdate) {
            // Reapplies an endpoint set earlier through setEndpoint; without this, a refreshed
            // client would not carry the endpoint the caller chose.
            if (this.overrideEndpoint != null) {
                refreshedClient.setEndpoint(this.overrideEndpoint);
            }
            // Publishing under the same lock as setEndpoint means a concurrent setEndpoint either
            // lands before this block, and is reapplied above, or after it, and goes to the new
            // client.
            this.client = refreshedClient;
        }

        LOG.info("Refreshed client '{}'.", this.client != null ? this.client.getClass() : null);
    }

    /**
     * @param endpoint The endpoint to send requests to, for example:
     *                 https://iaas.us-phoenix-1.oraclecloud.com
     */
    @Override
    public void setEndpoint(String endpoint) {
        LOG.info("Setting endpoint to {}", endpoint);
        synchronized (clientUpdate) {
            // Recorded first so a later refreshClient reapplies it; the client call below needs a
            // non-null client, which holds only after the first refreshClient.
            this.overrideEndpoint = endpoint;
            client.setEndpoint(endpoint);
        }
    }

    /**
     * Returns the endpoint the client is using for all requests.
     *
     * @return The endpoint for all requests
     */
    @Override
    public String getEndpoint() {
        // Stays null when the client's base target has no URI; read without the lock, so it
        // reflects the client current at that moment.
        String endpoint = null;
        final URI uri = client.getBaseTarget().getUri();
        if (uri != null) {
            endpoint = uri.toString();
        }
        return endpoint;
    }

    /**
     * Sets the region to use when making requests.
     * <p>
     * This is a convenience method to automatically set the correct endpoint for the given region.
     * It is the same as calling <code>setEndpoint(Region.getEndpoint())</code>.
     * Note: If the <code>Region</code> object does not contain an endpoint for this service, an
     * <code>IllegalArgumentException</code> will be thrown.
     *
     * @param region The region containing the service endpoint to send requests to.
     */
    @Override
    public void setRegion(Region region) {
        // regionId is updated before the endpoint lookup, so it keeps the new value even when the
        // lookup fails and the exception below is thrown.
        this.regionId = region.getRegionId();
        // The SDK region lookup returns a Guava Optional, adapted here to java.util.Optional; it
        // is empty when the region has no endpoint for SERVICE.
        Optional<String> endpoint = GuavaUtils.adaptFromGuava(region.getEndpoint(SERVICE));
        if (endpoint.isPresent()) {
            setEndpoint(endpoint.get());
            return;
        }
        throw new IllegalArgumentException(
                "Endpoint for " + SERVICE + " is not known in region " + region);
    }

    /**
     * Sets the regionId to use when making requests.
     * <p>
     * If the region is known, this is a convenience method to set that region in the SDK. If the
     * region is not known, then its endpoint will be calculated based on default endpoint format
     * for the given service. DO NOT USE THIS METHOD if you do not know what you are doing.
     *
     * @param regionId The regionId where the service is homed
     */
    @Override
    public void setRegion(String regionId) {
        // English locale keeps the lowercasing independent of the default locale; a null regionId
        // throws NullPointerException here.
        regionId = regionId.toLowerCase(Locale.ENGLISH);
        this.regionId = regionId;

        try {
            // The catch covers both an unknown id from fromRegionId and a known region without an
            // endpoint for SERVICE, since setRegion(Region) throws IllegalArgumentException too.
            Region region = Region.fromRegionId(regionId);
            setRegion(region);
        } catch (IllegalArgumentException e) {
            LOG.info("Unknown regionId '{}', falling back to default endpoint format", regionId);
            // Fallback endpoint built from the SERVICE defaults and the lowercased id; regionId
            // was already stored above.
            String endpoint = Region.formatDefaultRegionEndpoint(SERVICE, regionId);
            setEndpoint(endpoint);
        }
    }

    /**
     * Used to set Realm Specific Endpoint Template during intialization time of client
     * {@link RealmSpecificEndpointTemplateUtils}
     *
     * @param useOfRealmSpecificEndpointTemplateEnabled boolean value to indicate
     *                                                  if RealmSpecificEndpointTemplateEnabled
     */
    @Override
    public synchronized void useRealmSpecificEndpointTemplate(boolean useOfRealmSpecificEndpointTemplateEnabled) {
        // Synchronized on the client object rather than clientUpdate; the template is resolved
        // from regionId as it stands, which is null if no region was set, and the result goes
        // through setEndpoint so it is also kept as overrideEndpoint.
        setEndpoint(RealmSpecificEndpointTemplateUtils.getRealmSpecificEndpointTemplate(
                useOfRealmSpecificEndpointTemplateEnabled, regionId, SERVICE));
    }



    @Override
    public void close() {
        // Closes only the client current at the time of the call.
        this.client.close();
    }

    @Override
    public FleetsFilteredGetResponse fleetsFilteredGet(FleetsFilteredGetRequest request) {
        // Each of the three request methods follows the same sequence; only the converter, request
        // and response types and the operation name differ.
        LOG.trace("Called fleetsFilteredGet");
        // The converter's intercept step runs first, and everything below, including retries, uses
        // the intercepted request rather than the original.
        FleetsFilteredGetRequest interceptedRequest = FleetsFilteredGetConverter.interceptRequest(request);
        // The invocation is built once against the client current at this point and reused on
        // every retry attempt, while the GET itself reads this.client afresh on each attempt.
        final com.oracle.bmc.http.internal.WrappedInvocationBuilder ib =
                FleetsFilteredGetConverter.fromRequest(client, interceptedRequest);

        // The request's own retry configuration takes precedence over the client's
        // retryConfiguration set in the constructor.
        BmcGenericRetrier retrier = Retriers.createPreferredRetrier(
                interceptedRequest.getRetryConfiguration(),
                this.retryConfiguration,
                false);
        // Records the retrier's settings as a header on the invocation before any attempt is sent.
        RetryUtils.setClientRetriesHeader(ib, retrier);
        // Operation name and request URI given to the response converter for reporting.
        ServiceDetails serviceDetails =
                new ServiceDetails("Fleets",
                        "FleetsFilteredGet",
                        ib.getRequestUri().toString(), "");
        Function<javax.ws.rs.core.Response, FleetsFilteredGetResponse> transformer =
                FleetsFilteredGetConverter.fromResponse(Optional.of(serviceDetails));
        // The outer retrier repeats whole attempts; each attempt builds its own
        // TokenRefreshRetrier wrapping a single GET and response conversion.
        return retrier.execute(interceptedRequest, (retryRequest) -> {
            TokenRefreshRetrier tokenRefreshRetrier = new TokenRefreshRetrier(authenticationDetailsProvider);
            return tokenRefreshRetrier.execute(retryRequest, (retriedRequest) -> {
                // The response is handed straight to the transformer, so turning it into a typed
                // result or an error is left to the converter.
                javax.ws.rs.core.Response response = this.client.get(ib, retriedRequest);
                return transformer.apply(response);
            });
        });
    }
    /**
     * Same flow as fleetsFilteredGet, with the FleetsFleetGet converter and operation name.
     */
    @Override
    public FleetsFleetGetResponse fleetsFleetGet(FleetsFleetGetRequest request) {
        LOG.trace("Called fleetsFleetGet");
        FleetsFleetGetRequest interceptedRequest = FleetsFleetGetConverter.interceptRequest(request);
        final com.oracle.bmc.http.internal.WrappedInvocationBuilder ib =
                FleetsFleetGetConverter.fromRequest(client, interceptedRequest);

        BmcGenericRetrier retrier = Retriers.createPreferredRetrier(
                interceptedRequest.getRetryConfiguration(),
                this.retryConfiguration,
                false);
        RetryUtils.setClientRetriesHeader(ib, retrier);
        ServiceDetails serviceDetails =
                new ServiceDetails("Fleets",
                        "FleetsFleetGet",
                        ib.getRequestUri().toString(), "");
        Function<javax.ws.rs.core.Response, FleetsFleetGetResponse> transformer =
                FleetsFleetGetConverter.fromResponse(Optional.of(serviceDetails));
        // A new TokenRefreshRetrier is made per outer attempt, so its state does not carry over
        // between attempts.
        return retrier.execute(interceptedRequest, (retryRequest) -> {
            TokenRefreshRetrier tokenRefreshRetrier = new TokenRefreshRetrier(authenticationDetailsProvider);
            return tokenRefreshRetrier.execute(retryRequest, (retriedRequest) -> {
                javax.ws.rs.core.Response response = this.client.get(ib, retriedRequest);
                return transformer.apply(response);
            });
        });
    }
    /**
     * Same flow again for the plain fleets listing, using FleetsGetConverter and the FleetsGet
     * operation name.
     */
    @Override
    public FleetsGetResponse fleetsGet(FleetsGetRequest request) {
        LOG.trace("Called fleetsGet");
        FleetsGetRequest interceptedRequest = FleetsGetConverter.interceptRequest(request);
        final com.oracle.bmc.http.internal.WrappedInvocationBuilder ib =
                FleetsGetConverter.fromRequest(client, interceptedRequest);

        BmcGenericRetrier retrier = Retriers.createPreferredRetrier(
                interceptedRequest.getRetryConfiguration(),
                this.retryConfiguration,
                false);
        RetryUtils.setClientRetriesHeader(ib, retrier);
        ServiceDetails serviceDetails =
                new ServiceDetails("Fleets",
                        "FleetsGet",
                        ib.getRequestUri().toString(), "");
        Function<javax.ws.rs.core.Response, FleetsGetResponse> transformer =
                FleetsGetConverter.fromResponse(Optional.of(serviceDetails));
        // Retry and token-refresh nesting matches the other two methods: request-level retry
        // outside, token refresh around each single GET.
        return retrier.execute(interceptedRequest, (retryRequest) -> {
            TokenRefreshRetrier tokenRefreshRetrier = new TokenRefreshRetrier(authenticationDetailsProvider);
            return tokenRefreshRetrier.execute(retryRequest, (retriedRequest) -> {
                javax.ws.rs.core.Response response = this.client.get(ib, retriedRequest);
                return transformer.apply(response);
            });
        });
    }

}
