/*
 * Synchronous client for the MetricTimeSeries service: it builds a signed REST client, keeps track
 * of which endpoint that client targets, and sends each metricTimeSeries request as an HTTP PUT.
 * Every public constructor passes defaults down to the protected one. That constructor builds the
 * REST client factory, settles the configuration and circuit breaker, and calls refreshClient
 * before applying any region or explicit endpoint. setRegion, setRegion(String) and
 * useRealmSpecificEndpointTemplate all end in setEndpoint. setEndpoint records the override under
 * the clientUpdate lock, so a later refreshClient carries it over to the new REST client.
 * metricTimeSeries sends requests through an outer retrier and an inner token-refresh retrier.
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
import com.oracle.pic.telemetry.dianoga.internal.http.MetricTimeSeriesConverter;
import com.oracle.pic.telemetry.dianoga.requests.MetricTimeSeriesRequest;
import com.oracle.pic.telemetry.dianoga.responses.MetricTimeSeriesResponse;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.apache.connector.ApacheConnectionClosingStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* MetricTimeSeries Service
**/
@SuppressWarnings({"unused", "RedundantSuppression"})
public class MetricTimeSeriesClient implements MetricTimeSeries {
    /** Service instance for MetricTimeSeries. **/
    public static final Service SERVICE =
        Services
            .serviceBuilder()
            .serviceName("METRICTIMESERIES")
            .serviceEndpointPrefix("telemetry-api")
            .serviceEndpointTemplate("https://telemetry-api.svc.{ad}.{region}")
            .endpointServiceName("Dianoga service")
            .build();

    private static final int MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS = 2;
    private static final Logger LOG = LoggerFactory.getLogger(MetricTimeSeriesClient.class);

    // Passed to each request signer on every refresh, and to the token-refresh retrier on every
    // request attempt.
    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;
    // Client-wide retry settings taken from clientConfigurationToUse; a request's own retry
    // configuration is preferred over these when the retrier is built.
    private final RetryConfiguration retryConfiguration;
    private final ApacheConnectionClosingStrategy apacheConnectionClosingStrategy;
    private final RestClientFactory restClientFactory;
    private final RequestSignerFactory defaultRequestSignerFactory;
    // Must hold a factory for every SigningStrategy value when the provider is a
    // BasicAuthenticationDetailsProvider, because refreshClient looks each one up and calls it
    // directly.
    private final Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories;
    private final boolean isNonBufferingApacheClient;
    private final ClientConfiguration clientConfigurationToUse;
    private final CircuitBreakerConfiguration circuitBreakerConfiguration;

    // Written by both setRegion overloads and by the constructor; useRealmSpecificEndpointTemplate
    // reads it, so it stays null until a region is known.
    private String regionId;

    RestClient getClient() {
      return client;
    }

    // Lock that makes swapping in a refreshed client and recording an override endpoint atomic
    // with respect to each other.
    final private Object clientUpdate = new Object();
    // Volatile so getEndpoint, close and metricTimeSeries see the latest refreshed client without
    // taking the lock.
    private volatile RestClient client;
    // Last endpoint given to setEndpoint; null means the freshly created client keeps its default
    // target on refresh.
    private volatile String overrideEndpoint = null;

    // Same as passing a null configuration, which later becomes a default-built
    // ClientConfiguration.
    public MetricTimeSeriesClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        this(authenticationDetailsProvider, null);
    }

    public MetricTimeSeriesClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration) {
        this(authenticationDetailsProvider, configuration, null);
    }

    public MetricTimeSeriesClient(
            BasicAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator) {
        // Uses the standard signing strategy for the default request signer.
        this(authenticationDetailsProvider, configuration, clientConfigurator, new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
  }

  public MetricTimeSeriesClient(
      AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
      ClientConfiguration configuration,
      ClientConfigurator clientConfigurator,
      RequestSignerFactory defaultRequestSignerFactory) {
    // Starts with no extra configurators; provider-supplied ones may still be added in the
    // protected constructor.
    this(
            authenticationDetailsProvider,
            configuration,
            clientConfigurator,
            defaultRequestSignerFactory,
            new ArrayList<>());
  }

   /**
    * Creates a new service client
    *
    * @param authenticationDetailsProvider The authentication details provider which specifies the region to talk to and
    * signing keys.
    * @param configuration The client configuration
    * @param clientConfigurator Optional client configurator to be used
    * @param defaultRequestSignerFactory Request signer factory for the default signing strategy
    * @param additionalClientConfigurators additional client configurators
    */
  public MetricTimeSeriesClient(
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
    * Creates a new service client
    *
    * @param authenticationDetailsProvider The authentication details provider which specifies the region to talk to and
    * signing keys.
    * @param configuration The client configuration
    * @param clientConfigurator Optional client configurator to be used
    * @param defaultRequestSignerFactory Request signer factory for the default signing strategy
    * @param additionalClientConfigurators additional client configurators
    * @param endpoint The endpoint or null to use default endpoint, ignoring the region provided in the
    * authenticationDetailsProvider
    */
  public MetricTimeSeriesClient(
      AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
      ClientConfiguration configuration,
      ClientConfigurator clientConfigurator,
      RequestSignerFactory defaultRequestSignerFactory,
      List<ClientConfigurator> additionalClientConfigurators,
      String endpoint) {
    // Supplies the default signer factory for each signing strategy, which refreshClient needs for
    // Basic providers.
    this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory, DefaultRequestSignerFactory.createDefaultRequestSignerFactories(), additionalClientConfigurators, endpoint);
  }

  /**
   * Creates a new service client
   *
   * @param authenticationDetailsProvider The authentication details provider which specifies the region to talk to and
   * signing keys.
   * @param configuration The client configuration
   * @param clientConfigurator Optional client configurator to be used
   * @param defaultRequestSignerFactory Request signer factory for the default signing strategy
   * @param signingStrategyRequestSignerFactories request signer factories for each signing strategy
   * @param additionalClientConfigurators additional client configurators
   * @param endpoint The endpoint or null to use default endpoint, ignoring the region provided in the
   * authenticationDetailsProvider
   */
  public MetricTimeSeriesClient(
          AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
          ClientConfiguration configuration,
          ClientConfigurator clientConfigurator,
          RequestSignerFactory defaultRequestSignerFactory,
          Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
          List<ClientConfigurator> additionalClientConfigurators,
          String endpoint) {
      // Supplies a fresh default RestClientFactoryBuilder; the protected constructor accepts any
      // builder instead.
      this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory,
          signingStrategyRequestSignerFactories, additionalClientConfigurators, endpoint, RestClientFactoryBuilder.builder());
  }

  protected MetricTimeSeriesClient(
          AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
          ClientConfiguration configuration,
          ClientConfigurator clientConfigurator,
          RequestSignerFactory defaultRequestSignerFactory,
          Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
          List<ClientConfigurator> additionalClientConfigurators,
          String endpoint,
          RestClientFactoryBuilder restClientFactoryBuilder) {

      this.authenticationDetailsProvider = authenticationDetailsProvider;

      List<ClientConfigurator> authenticationDetailsConfigurators = new ArrayList<>();
      // Configurators supplied by the authentication provider are appended after the caller's
      // additional configurators.
      if (this.authenticationDetailsProvider instanceof ProvidesClientConfigurators) {
          authenticationDetailsConfigurators.addAll(((ProvidesClientConfigurators) this.authenticationDetailsProvider).getClientConfigurators());
      }

      // Combine user-provided configurators with the internal ones.
      List<ClientConfigurator> allConfigurators = new ArrayList<>(additionalClientConfigurators);
      allConfigurators.addAll(authenticationDetailsConfigurators);

      this.restClientFactory = restClientFactoryBuilder
              .clientConfigurator(clientConfigurator)
              .additionalClientConfigurators(allConfigurators)
              .build();

      // Both flags are derived from the factory's combined configurator, so they reflect every
      // configurator passed in.
      this.isNonBufferingApacheClient = ApacheUtils.isNonBufferingClientConfigurator(restClientFactory.getClientConfigurator());
      this.apacheConnectionClosingStrategy = ApacheUtils.getApacheConnectionClosingStrategy(restClientFactory.getClientConfigurator());

    // A null configuration is replaced by an all-default one; retry settings and REST client
    // creation use this value.
    this.clientConfigurationToUse = (configuration != null) ? configuration : ClientConfiguration.builder().build();

    this.defaultRequestSignerFactory = defaultRequestSignerFactory;
    this.signingStrategyRequestSignerFactories = signingStrategyRequestSignerFactories;

    this.retryConfiguration = clientConfigurationToUse.getRetryConfiguration();

    // Receives the raw argument, which may be null, rather than clientConfigurationToUse; a null
    // result selects the default circuit breaker.
    CircuitBreakerConfiguration userCircuitBreakerConfiguration = CircuitBreakerUtils.getUserDefinedCircuitBreakerConfiguration(configuration);
    if (userCircuitBreakerConfiguration == null) {
      this.circuitBreakerConfiguration = CircuitBreakerUtils.DEFAULT_CIRCUIT_BREAKER_CONFIGURATION;
    } else {
      this.circuitBreakerConfiguration = userCircuitBreakerConfiguration;
    }

    // Must run before any setRegion or setEndpoint call, since setEndpoint dereferences client.
    refreshClient();

      if (this.authenticationDetailsProvider instanceof RegionProvider) {
        RegionProvider provider = (RegionProvider) this.authenticationDetailsProvider;
        // A provider with no region leaves regionId null and the client on its default endpoint.
        if (provider.getRegion() != null) {
            this.regionId = provider.getRegion().getRegionId();
            // Throws IllegalArgumentException when the region has no known endpoint for SERVICE,
            // which aborts construction.
            setRegion(provider.getRegion());

            if (endpoint != null) {
                LOG.info("Authentication details provider configured for region '{}'," +
                        " but endpoint specifically set to '{}'. Using endpoint setting instead of region.", provider.getRegion(), endpoint);
            }
        }
      }

      // Applied last, so an explicit endpoint replaces the region's endpoint while regionId still
      // holds the region.
      if (endpoint != null) {
        setEndpoint(endpoint);
      }
  }

  public static Builder builder() {
    return new Builder(SERVICE);
  }

  public static class Builder extends RegionalClientBuilder<Builder, MetricTimeSeriesClient> {

    private Builder(Service service) {
        super(service);
        // Builders default to standard signing unless the caller supplies another factory.
        requestSignerFactory = new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
    }

    @Override
    public MetricTimeSeriesClient build(@Nonnull AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
        Objects.requireNonNull(authenticationDetailsProvider, "authenticationDetailsProvider is marked non-null but is null");
      return
        new MetricTimeSeriesClient(
          authenticationDetailsProvider,
          configuration,
          clientConfigurator,
          requestSignerFactory,
          signingStrategyRequestSignerFactories,
          additionalClientConfigurators,
          endpoint);
    }
  }

  @Override
  public void refreshClient() {
    LOG.info("Refreshing client '{}'.", client != null ? client.getClass() : null);

    final RequestSigner defaultRequestSigner = defaultRequestSignerFactory.createRequestSigner(SERVICE, authenticationDetailsProvider);

    final Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();
    // Other provider types get an empty strategy map and are signed only by the default signer.
    if (authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
      for (SigningStrategy s : SigningStrategy.values()) {
        requestSigners.put(
                s,
                signingStrategyRequestSignerFactories.get(s).createRequestSigner(SERVICE, authenticationDetailsProvider)
        );
      }
    }

    // The new client is built entirely outside the lock; only the endpoint copy and the swap are
    // guarded.
    final RestClient refreshedClient = restClientFactory.create(
      defaultRequestSigner,
      requestSigners,
      clientConfigurationToUse,
      isNonBufferingApacheClient,
      null,
      this.circuitBreakerConfiguration);

    synchronized (clientUpdate) {
      // if there is an overrideEndpoint, we need to apply it to the newly
      // refreshed client before we expose it to normal requests
      if (overrideEndpoint != null) {
        // Done before assignment so no request ever sees the new client pointing at the default
        // target after an override.
        refreshedClient.setEndpoint(overrideEndpoint);
      }
      // now we promote the client for normal requests
      client = refreshedClient;
    }

    LOG.info("Refreshed client '{}'.", client != null ? client.getClass() : null);
  }

  @Override
  public void setEndpoint(String endpoint) {
    LOG.info("Setting endpoint to {}", endpoint);
    // Holding clientUpdate stops a concurrent refresh from installing a client that lacks this
    // endpoint.
    synchronized (clientUpdate) {
      overrideEndpoint = endpoint;
      client.setEndpoint(endpoint);
    }
  }

  @Override
  public String getEndpoint() {
    String endpoint = null;
    // Reads the current client's base target; a null URI yields null.
    URI uri = client.getBaseTarget().getUri();
    if (uri != null) {
        endpoint = uri.toString();
    }
    return endpoint;
  }

  @Override
  public void setRegion(Region region) {
    // regionId is updated before the lookup, so it stays changed even when the exception below is
    // thrown.
    this.regionId = region.getRegionId();
    Optional<String> endpoint = GuavaUtils.adaptFromGuava(region.getEndpoint(SERVICE));
    if (endpoint.isPresent()) {
        setEndpoint(endpoint.get());
    } else {
      throw new IllegalArgumentException("Endpoint for "  + SERVICE + " is not known in region " + region);
    }
  }

  @Override
  public void setRegion(final String regionId) {
      // Lowercasing with Locale.ENGLISH avoids locale-specific case rules; for example,
      // "US-PHOENIX-1" becomes "us-phoenix-1".
      final String updatedRegionId = regionId.toLowerCase(Locale.ENGLISH);
      this.regionId = updatedRegionId;
      try {
          // Catches the IllegalArgumentException from an unknown region ID, and also the one
          // setRegion(Region) throws when a known region has no endpoint for SERVICE.
          setRegion(Region.fromRegionId(updatedRegionId));
      } catch (IllegalArgumentException e) {
          LOG.info("Unknown regionId '{}', falling back to default endpoint format", updatedRegionId);
          // Builds the endpoint from SERVICE's default format for the lowercased ID.
          String endpoint = Region.formatDefaultRegionEndpoint(MetricTimeSeriesClient.SERVICE, updatedRegionId);
          setEndpoint(endpoint);
      }
  }

  @Override
  public synchronized void useRealmSpecificEndpointTemplate(final boolean useOfRealmSpecificEndpointTemplateEnabled) {
      final String realmSpecificEndpointTemplate = RealmSpecificEndpointTemplateUtils.getRealmSpecificEndpointTemplate(
              useOfRealmSpecificEndpointTemplateEnabled, regionId, SERVICE);
      setEndpoint(realmSpecificEndpointTemplate);
  }
  
  @Override
  public void close() {
    // Closes only the current client; a client replaced by an earlier refresh is not touched here.
    client.close();
  }

  @Override
  public MetricTimeSeriesResponse metricTimeSeries(MetricTimeSeriesRequest request) {
    LOG.trace("Called metricTimeSeries");


    // The intercepted request replaces the caller's object for everything that follows, including
    // the retry configuration lookup.
    request = MetricTimeSeriesConverter.interceptRequest(request);
    // The invocation builder is made from the client current at this moment and reused on every
    // retry, while the put below reads the client field afresh on each attempt.
    WrappedInvocationBuilder ib = MetricTimeSeriesConverter.fromRequest(client, request);

    // The request's retry configuration takes precedence over the client-wide one.
    BmcGenericRetrier retrier =
        Retriers.createPreferredRetrier(
            request.getRetryConfiguration(),
            retryConfiguration,
            false);
    // Records the retrier's settings in a request header before any attempt is made.
    RetryUtils.setClientRetriesHeader(ib, retrier);
    // Carries the request URI so the response converter can attach service context to errors.
    final ServiceDetails serviceDetails = new ServiceDetails("MetricTimeSeries","MetricTimeSeries", ib.getRequestUri().toString(),"");

    final Function<Response, MetricTimeSeriesResponse> transformer
        = MetricTimeSeriesConverter.fromResponse(Optional.of(serviceDetails));

    return retrier.execute(request,
        retryRequest -> {
          // A new token-refresh retrier is created for each outer attempt, so its state does not
          // carry over between retries.
          TokenRefreshRetrier tokenRefreshRetrier = new TokenRefreshRetrier(authenticationDetailsProvider);

          return tokenRefreshRetrier.execute(retryRequest, retriedRequest -> {
            // Sends the request's PutMetricTimeSeriesRequest body as a PUT; the converted response
            // is returned unless a retrier decides to try again.
            Response response
                = client.put(ib, retriedRequest.getPutMetricTimeSeriesRequest(), retriedRequest);
            return transformer.apply(response);
          });
        });
  }

}
