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
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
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
import com.oracle.pic.telemetry.dianoga.internal.http.ProjectsFilteredGetConverter;
import com.oracle.pic.telemetry.dianoga.internal.http.ProjectsGetConverter;
import com.oracle.pic.telemetry.dianoga.internal.http.ProjectsProjectGetConverter;
import com.oracle.pic.telemetry.dianoga.requests.ProjectsFilteredGetRequest;
import com.oracle.pic.telemetry.dianoga.requests.ProjectsGetRequest;
import com.oracle.pic.telemetry.dianoga.requests.ProjectsProjectGetRequest;
import com.oracle.pic.telemetry.dianoga.responses.ProjectsFilteredGetResponse;
import com.oracle.pic.telemetry.dianoga.responses.ProjectsGetResponse;
import com.oracle.pic.telemetry.dianoga.responses.ProjectsProjectGetResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.ws.rs.core.Response;

import org.glassfish.jersey.apache.connector.ApacheConnectionClosingStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dianoga service
 */
public class ProjectsClient implements Projects {

  /**
   * Service descriptor shared by every signer and endpoint lookup in this class; the {ad} and
   * {region} placeholders in the template are filled in by the endpoint helpers, not here.
   */
  public static final Service SERVICE = Services.serviceBuilder()
    .serviceName("PROJECTS")
    .serviceEndpointPrefix("telemetry-api")
    .serviceEndpointTemplate("https://telemetry-api.svc.{ad}.{region}")
    .endpointServiceName("Dianoga service")
    .build();

  /**
   * Declared but never read in this class; retries here come only from the request or client retry
   * configuration.
   */
  private static final int MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS = 2;

  private static final Logger LOG = LoggerFactory.getLogger(ProjectsClient.class);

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
   * Not volatile and not guarded by clientUpdate; it is written by both setRegion overloads and
   * read by useRealmSpecificEndpointTemplate.
   */
  private String regionId;

  /**
   * Lock that makes swapping the REST client and recording the override endpoint one step, so a
   * refresh cannot drop an endpoint set concurrently.
   */
  private final Object clientUpdate = new Object();

  /**
   * Volatile so calls on other threads see the client swapped in by refreshClient; each operation
   * reads it once when building its invocation and again per attempt.
   */
  private volatile RestClient client;

  /**
   * Remembers the last endpoint set so refreshClient can apply it to the new REST client; null
   * means the factory default is kept.
   */
  private volatile String overrideEndpoint = null;

  RestClient getClient() {
    return client;
  }

  /**
   * Create a new client using the provided authentication details provider to sign requests to the service.
   * This is a convenience method that will create a {@link ClientConfiguration}
   * with a default configuration.
   *
   *  @param authenticationDetailsProvider provider for authentication data used to sign requests to the service
   */
  public ProjectsClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
      // The null configuration is replaced by a default-built ClientConfiguration in the full
      // constructor.
      this(authenticationDetailsProvider, (ClientConfiguration) null);
  }

  /**
   * Create a new client using the provided authentication details provider to sign requests to the service.
   * This is a convenience method that will create a {@link ClientConfiguration}
   * from the provided configuration.
   *
   *  @param authenticationDetailsProvider provider for authentication data used to sign requests to the service
   *  @param clientConfiguration the client configuration
   */
  public ProjectsClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration clientConfiguration) {
      this(authenticationDetailsProvider, clientConfiguration, (ClientConfigurator) null);
  }

  /**
   * Create a new client using the provided authentication details provider to sign requests to the service.
   * This is a convenience method that will create a {@link ClientConfiguration}
   * from the provided configuration.
   *
   *  @param authenticationDetailsProvider provider for authentication data used to sign requests to the service
   *  @param clientConfiguration the client configuration
   *  @param configurator the client configurator that will be applied last during client construction such that
   *                 values can be overridden custom values
   */
  public ProjectsClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration clientConfiguration, ClientConfigurator configurator) {
      this(authenticationDetailsProvider,
           clientConfiguration,
           configurator,
           new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
  }

  /**
   * Create a new client using the provided authentication details provider to sign requests to the service.
   *
   *  @param authenticationDetailsProvider provider for authentication data used to sign requests to the service
   *  @param clientConfiguration the client configuration
   *  @param configurator the client configurator that will be applied last during client construction such that
   *                 values can be overridden custom values
   *  @param requestSignerFactory the request signer factory to create request signer used for signing requests
   */
  public ProjectsClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration clientConfiguration, ClientConfigurator configurator, RequestSignerFactory requestSignerFactory) {
      // Starts with an empty configurator list, so only the provider's own configurators and the
      // main configurator apply.
      this(authenticationDetailsProvider, clientConfiguration, configurator, requestSignerFactory, new ArrayList<>());
  }

  /**
   * Create a new client using the provided authentication details provider to sign requests to the service.
   *
   *  @param authenticationDetailsProvider provider for authentication data used to sign requests to the service
   *  @param clientConfiguration the client configuration
   *  @param configurator the client configurator that will be applied last during client construction such that
   *                 values can be overridden custom values
   *  @param requestSignerFactory the request signer factory to create request signer used for signing requests
   *  @param additionalClientConfigurators the client configurators that will be applied before provided <code>configurator</code>
   */
  public ProjectsClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration clientConfiguration, ClientConfigurator configurator, RequestSignerFactory requestSignerFactory, List<ClientConfigurator> additionalClientConfigurators) {
      this(authenticationDetailsProvider, clientConfiguration, configurator, requestSignerFactory, additionalClientConfigurators, (String)null);
  }

  /**
   * Create a new client using the provided authentication details provider to sign requests to the service.
   *
   *  @param authenticationDetailsProvider provider for authentication data used to sign requests to the service
   *  @param clientConfiguration the client configuration
   *  @param configurator the client configurator that will be applied last during client construction such that
   *                 values can be overridden with custom values
   *  @param requestSignerFactory the request signer factory to create request signer used for signing requests
   *  @param additionalClientConfigurators the client configurators that will be applied before provided <code>configurator</code>
   *  @param endpoint the endpoint that is used for calling the service
   */
  public ProjectsClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration clientConfiguration, ClientConfigurator configurator, RequestSignerFactory requestSignerFactory, List<ClientConfigurator> additionalClientConfigurators, String endpoint) {
      this(authenticationDetailsProvider, clientConfiguration, configurator, requestSignerFactory, DefaultRequestSignerFactory.createDefaultRequestSignerFactories(), additionalClientConfigurators, endpoint);
  }

  /**
   * Create a new client using the provided authentication details provider to sign requests to the service.
   *  @param authenticationDetailsProvider provider for authentication data used to sign requests to the service
   *  @param clientConfiguration the client configuration
   *  @param configurator the client configurator that will be applied last during client construction such that
   *                 values can be overridden with custom values
   *  @param defaultRequestSignerFactory the request signer factory to create request signer used for signing requests.
   *                              This is used in case request specific {@link SigningStrategy} is missing.
   *  @param additionalClientConfigurators the client configurators that will be applied before provided <code>configurator</code>
   *  @param endpoint the endpoint that is used for calling the service
   *  @param signingStrategyRequestSignerFactories the signing strategy request signer factories map that contains mapping for each
   *                                               {@link SigningStrategy} do appropriate request signer factories. This map is
   *                                               used in order to create corresponding {@link RequestSigner} for request specific{@link com.oracle.bmc.requests.RequestBuilder}
   */
  public ProjectsClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration clientConfiguration, ClientConfigurator configurator, RequestSignerFactory defaultRequestSignerFactory, final Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories, List<ClientConfigurator> additionalClientConfigurators, String endpoint) {
        // Every public constructor funnels here; the protected overload below lets subclasses
        // supply their own RestClientFactoryBuilder.
        this(authenticationDetailsProvider, clientConfiguration, configurator, defaultRequestSignerFactory, signingStrategyRequestSignerFactories, additionalClientConfigurators, endpoint, RestClientFactoryBuilder.builder());
  }

  /**
   * Create a new client using the provided authentication details provider to sign requests to the service.
   *  @param authenticationDetailsProvider provider for authentication data used to sign requests to the service
   *  @param clientConfiguration the client configuration
   *  @param configurator the client configurator that will be applied last during client construction such that
   *                 values can be overridden with custom values
   *  @param defaultRequestSignerFactory the request signer factory to create request signer used for signing requests.
   *                              This is used in case request specific {@link SigningStrategy} is missing.
   *  @param additionalClientConfigurators the client configurators that will be applied before provided <code>configurator</code>
   *  @param endpoint the endpoint that is used for calling the service
   *  @param signingStrategyRequestSignerFactories the signing strategy request signer factories map that contains mapping for each
   *                                               {@link SigningStrategy} do appropriate request signer factories. This map is
   *                                               used in order to create corresponding {@link RequestSigner} for request specific{@link com.oracle.bmc.requests.RequestBuilder}
   *  @param restClientFactoryBuilder the rest client factory builder
   */
  protected ProjectsClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration clientConfiguration, ClientConfigurator configurator, RequestSignerFactory defaultRequestSignerFactory, final Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories, List<ClientConfigurator> additionalClientConfigurators, String endpoint, RestClientFactoryBuilder restClientFactoryBuilder) {
        // Full constructor. The order matters: the REST client must exist (refreshClient) before
        // setRegion or setEndpoint, because both call client.setEndpoint.
        this.authenticationDetailsProvider = authenticationDetailsProvider;

        List<ClientConfigurator> authenticationDetailsConfigurators = new ArrayList<>();
        if (this.authenticationDetailsProvider instanceof ProvidesClientConfigurators) {
            authenticationDetailsConfigurators.addAll(((ProvidesClientConfigurators) this.authenticationDetailsProvider).getClientConfigurators());
        }

        // Order of application: caller's additional configurators first, then those from the
        // provider, and the main configurator last so it can override both. Copying keeps the
        // caller's list unmodified.
        List<ClientConfigurator> allConfigurators = new ArrayList<>(additionalClientConfigurators);
        allConfigurators.addAll(authenticationDetailsConfigurators);

        restClientFactory = restClientFactoryBuilder
            .clientConfigurator(configurator)
            .additionalClientConfigurators(allConfigurators)
            .build();
        // Both Apache settings are read from the factory's combined configurator, so they reflect
        // every configurator added above.
        this.isNonBufferingApacheClient =
            ApacheUtils.isNonBufferingClientConfigurator(restClientFactory.getClientConfigurator());
        this.apacheConnectionClosingStrategy
            = ApacheUtils.getApacheConnectionClosingStrategy(restClientFactory.getClientConfigurator());
        this.clientConfigurationToUse = clientConfiguration != null ? clientConfiguration : ClientConfiguration.builder().build();
        this.defaultRequestSignerFactory = defaultRequestSignerFactory;
        this.signingStrategyRequestSignerFactories = signingStrategyRequestSignerFactories;

        // Taken from the non-null configuration, so a null argument still yields the default retry
        // configuration.
        this.retryConfiguration = this.clientConfigurationToUse.getRetryConfiguration();

        // The raw argument is passed here, not clientConfigurationToUse; with a null argument the
        // default breaker configuration is used.
        CircuitBreakerConfiguration userCircuitBreakerConfiguration =
            CircuitBreakerUtils.getUserDefinedCircuitBreakerConfiguration(clientConfiguration);
        if (userCircuitBreakerConfiguration == null) {
            this.circuitBreakerConfiguration = CircuitBreakerUtils.DEFAULT_CIRCUIT_BREAKER_CONFIGURATION;
        } else {
            this.circuitBreakerConfiguration = userCircuitBreakerConfiguration;
        }

        // Must run before any endpoint change below, since setEndpoint dereferences client.
        this.refreshClient();

        // A region from the provider sets the endpoint first; an explicit endpoint, if given, is
        // applied afterwards and wins.
        if (this.authenticationDetailsProvider instanceof RegionProvider) {
            RegionProvider provider = (RegionProvider) this.authenticationDetailsProvider;
            if (provider.getRegion() != null) {
                this.regionId = provider.getRegion().getRegionId();
                // Throws IllegalArgumentException if the service has no known endpoint in that
                // region, which aborts construction.
                this.setRegion(provider.getRegion());
                if(endpoint != null) {
                    LOG.info("Authentication details provider configured for region '{}', but endpoint specifically set to '{}'. Using " +
                      "endpoint setting instead of region.", provider.getRegion(), endpoint);
                }
            }
        }

        if(endpoint != null) {
           setEndpoint(endpoint);
        }

    }

    /**
     * @return the builder for ProjectsClient
     */
    public static Builder builder() {
        return new Builder(SERVICE);
    }

    /**
     * Builder class for {@link ProjectsClient} objects.
     */
    public static class Builder extends RegionalClientBuilder<Builder, ProjectsClient> {
        private Builder(Service service) {
            super(service);
            this.requestSignerFactory = new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        @Override
        public ProjectsClient build(@lombok.NonNull AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            // The builder's endpoint is forwarded, so it overrides any region carried by the
            // provider, as in the constructor.
            return new ProjectsClient(authenticationDetailsProvider, this.configuration, this.clientConfigurator, this.requestSignerFactory, this.signingStrategyRequestSignerFactories, this.additionalClientConfigurators, this.endpoint);
        }
    }

    /**
     * Update the client by replacing the underlying REST client with a new REST client instance.
     * This operation recreates and initializes the new client, which could be a time-consuming operation.
     */
    @Override
    public void refreshClient() {
        LOG.info("Refreshing client '{}'.", client != null ? client.getClass() : null);
        // Signers are built on each refresh, so a refresh picks up the provider's current
        // credentials.
        RequestSigner defaultRequestSigner = this.defaultRequestSignerFactory.createRequestSigner(SERVICE, this.authenticationDetailsProvider);

        Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();
        // Per-strategy signers are only built for basic providers; otherwise the map stays empty
        // and the default signer is used. The factories map must hold an entry for every
        // SigningStrategy value, or get(s) returns null and this throws.
        if (this.authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            for (SigningStrategy s : SigningStrategy.values()) {
                requestSigners.put(s, this.signingStrategyRequestSignerFactories.get(s).createRequestSigner(
                            SERVICE, this.authenticationDetailsProvider));
            }
        }
        // Built outside the lock because creation can be slow; only the swap below is
        // synchronized.
        RestClient refreshedClient = restClientFactory.create(
            defaultRequestSigner, requestSigners, clientConfigurationToUse, isNonBufferingApacheClient, null,  circuitBreakerConfiguration);
        synchronized (clientUpdate) {
            // Reapplies the remembered endpoint so a refresh does not revert to the factory
            // default.
            if (this.overrideEndpoint != null) {
                refreshedClient.setEndpoint(this.overrideEndpoint);
            }
            this.client = refreshedClient;
        }
        // Reads the field after the swap, so this logs the new client's class.
        LOG.info("Refreshed client '{}'.", client != null ? client.getClass() : null);
    }

    @Override
    public void setEndpoint(String endpoint) {
        LOG.info("Setting endpoint to {}", endpoint);
        // Recording the override and updating the live client under one lock keeps them consistent
        // with a concurrent refresh.
        synchronized (clientUpdate) {
            this.overrideEndpoint = endpoint;
            client.setEndpoint(endpoint);
        }
    }

    @Override
    public String getEndpoint() {
        // Returns null when the base target has no URI.
        java.lang.String endpoint = null;
        java.net.URI uri = client.getBaseTarget().getUri();
        if (uri != null) {
            endpoint = uri.toString();
        }
        return endpoint;
    }

    @Override
    public void setRegion(Region region) {
        // regionId is stored before lookup, so it changes even when this throws for an unknown
        // service endpoint.
        this.regionId = region.getRegionId();
        Optional<String> endpoint = GuavaUtils.adaptFromGuava(region.getEndpoint(SERVICE));
        if (endpoint.isPresent()) {
            setEndpoint(endpoint.get());
            return;
        }
        throw new IllegalArgumentException("Endpoint for " + SERVICE + " is not known in region " + region);
    }

    @Override
    public void setRegion(String regionId) {
        // Lower-cased with a fixed locale so the result does not depend on the default locale; for
        // example, "US-PHOENIX-1" becomes "us-phoenix-1". A null id throws NullPointerException
        // here.
        regionId = regionId.toLowerCase(Locale.ENGLISH);
        this.regionId = regionId;
        // The catch also covers the exception setRegion(Region) throws when a known region lacks
        // this service, so that case falls back to the default endpoint format too.
        try {
            Region region = Region.fromRegionId(regionId);
            setRegion(region);
        } catch (IllegalArgumentException e) {
            LOG.info("Unknown regionId '{}', falling back to default endpoint format", regionId);
            String endpoint = Region.formatDefaultRegionEndpoint(SERVICE, regionId);
            setEndpoint(endpoint);
        }
    }

    @Override
    public synchronized void useRealmSpecificEndpointTemplate(
        boolean useOfRealmSpecificEndpointTemplateEnabled) {
        // Uses the regionId stored by the last setRegion call or by the constructor; it is null if
        // neither set one.
        setEndpoint(
            RealmSpecificEndpointTemplateUtils.getRealmSpecificEndpointTemplate(
                useOfRealmSpecificEndpointTemplateEnabled,
                this.regionId,
                SERVICE));
    }


    @Override
    public void close() {
        // Closes only the current REST client. A later refreshClient call would create a new one.
        client.close();
    }

    @Override
    public ProjectsFilteredGetResponse projectsFilteredGet(ProjectsFilteredGetRequest request) {
        LOG.trace("Called projectsFilteredGet");
        // The request may be replaced by the interceptor, so every later step uses the returned
        // object.
        request = ProjectsFilteredGetConverter.interceptRequest(request);
        // The invocation is built once against the client current at call time. Retries reuse it
        // even if the client is swapped meanwhile, although each attempt sends it through
        // this.client as read at that moment.
        WrappedInvocationBuilder ib = ProjectsFilteredGetConverter.fromRequest(this.client, request);
        // The request's own retry configuration takes precedence over the client-wide one when
        // present.
        BmcGenericRetrier retrier = Retriers.createPreferredRetrier(request.getRetryConfiguration(),
            this.retryConfiguration, false);
        // The header records the retry setup before the first attempt is made.
        RetryUtils.setClientRetriesHeader(ib, retrier);
        ServiceDetails serviceDetails = new ServiceDetails("Projects", "ProjectsFilteredGet", ib.getRequestUri().toString(), "");
        Function<Response, ProjectsFilteredGetResponse> transformer =
            ProjectsFilteredGetConverter.fromResponse(Optional.of(serviceDetails));

        // Outer retrier handles the configured retries; the inner retrier wraps each attempt so a
        // token refresh on the provider can retry it.
        return retrier.execute(request, retryRequest -> {
            TokenRefreshRetrier tokenRefreshRetrier =
                new TokenRefreshRetrier(this.authenticationDetailsProvider);

            // The transformer runs inside the retry, so failures raised while converting the
            // response are also seen by the retriers.
            return tokenRefreshRetrier.execute(retryRequest, retriedRequest -> {
                Response response = this.client.get(ib, retriedRequest);
                return transformer.apply(response);
            });
        });
    }
    @Override
    public ProjectsGetResponse projectsGet(ProjectsGetRequest request) {
        LOG.trace("Called projectsGet");
        // Same flow as projectsFilteredGet: intercept the request, build the invocation once, then
        // retry with token refresh around each attempt.
        request = ProjectsGetConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = ProjectsGetConverter.fromRequest(this.client, request);
        BmcGenericRetrier retrier = Retriers.createPreferredRetrier(request.getRetryConfiguration(),
            this.retryConfiguration, false);
        RetryUtils.setClientRetriesHeader(ib, retrier);
        ServiceDetails serviceDetails = new ServiceDetails("Projects", "ProjectsGet", ib.getRequestUri().toString(), "");
        Function<Response, ProjectsGetResponse> transformer =
            ProjectsGetConverter.fromResponse(Optional.of(serviceDetails));

        return retrier.execute(request, retryRequest -> {
            TokenRefreshRetrier tokenRefreshRetrier =
                new TokenRefreshRetrier(this.authenticationDetailsProvider);

            return tokenRefreshRetrier.execute(retryRequest, retriedRequest -> {
                Response response = this.client.get(ib, retriedRequest);
                return transformer.apply(response);
            });
        });
    }

    @Override
    public ProjectsProjectGetResponse projectsProjectGet(ProjectsProjectGetRequest request) {
        LOG.trace("Called projectsProjectGet");
        // Same flow as projectsFilteredGet: the invocation is built once and reused for every
        // attempt.
        request = ProjectsProjectGetConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = ProjectsProjectGetConverter.fromRequest(this.client, request);
        BmcGenericRetrier retrier = Retriers.createPreferredRetrier(request.getRetryConfiguration(),
            this.retryConfiguration, false);
        RetryUtils.setClientRetriesHeader(ib, retrier);
        ServiceDetails serviceDetails = new ServiceDetails("Projects", "ProjectsProjectGet", ib.getRequestUri().toString(), "");
        Function<Response, ProjectsProjectGetResponse> transformer =
            ProjectsProjectGetConverter.fromResponse(Optional.of(serviceDetails));

        return retrier.execute(request, retryRequest -> {
            TokenRefreshRetrier tokenRefreshRetrier =
                new TokenRefreshRetrier(this.authenticationDetailsProvider);

            return tokenRefreshRetrier.execute(retryRequest, retriedRequest -> {
                Response response = this.client.get(ib, retriedRequest);
                return transformer.apply(response);
            });
        });
    }
}
