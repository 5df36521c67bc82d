package com.oracle.pic.telemetry.dianoga;

import com.oracle.bmc.ClientConfiguration;
import com.oracle.bmc.Region;
import com.oracle.bmc.Service;
import com.oracle.bmc.ServiceDetails;
import com.oracle.bmc.Services;
import com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider;
import com.oracle.bmc.auth.BasicAuthenticationDetailsProvider;
import com.oracle.bmc.auth.ProvidesClientConfigurators;
import com.oracle.bmc.auth.RefreshableOnNotAuthenticatedProvider;
import com.oracle.bmc.auth.RegionProvider;
import com.oracle.bmc.common.RegionalClientBuilder;
import com.oracle.bmc.http.ApacheUtils;
import com.oracle.bmc.http.ClientConfigurator;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.RestClientFactory;
import com.oracle.bmc.http.internal.RestClientFactoryBuilder;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.signing.RequestSigner;
import com.oracle.bmc.http.signing.RequestSignerFactory;
import com.oracle.bmc.http.signing.SigningStrategy;
import com.oracle.bmc.http.signing.internal.DefaultRequestSignerFactory;
import com.oracle.bmc.internal.GuavaUtils;
import com.oracle.bmc.responses.AsyncHandler;
import com.oracle.bmc.util.RealmSpecificEndpointTemplateUtils;
import com.oracle.bmc.util.internal.RefreshAuthTokenWrapper;
import com.oracle.pic.telemetry.dianoga.internal.http.ProjectsFilteredGetConverter;
import com.oracle.pic.telemetry.dianoga.internal.http.ProjectsGetConverter;
import com.oracle.pic.telemetry.dianoga.internal.http.ProjectsProjectGetConverter;
import com.oracle.pic.telemetry.dianoga.requests.ProjectsFilteredGetRequest;
import com.oracle.pic.telemetry.dianoga.requests.ProjectsGetRequest;
import com.oracle.pic.telemetry.dianoga.requests.ProjectsProjectGetRequest;
import com.oracle.pic.telemetry.dianoga.responses.ProjectsFilteredGetResponse;
import com.oracle.pic.telemetry.dianoga.responses.ProjectsGetResponse;
import com.oracle.pic.telemetry.dianoga.responses.ProjectsProjectGetResponse;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Future;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.apache.connector.ApacheConnectionClosingStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Async client for the Projects service. All operations go through a single RestClient that
 * refreshClient can swap out; the endpoint override survives those swaps.
 */
public class ProjectsAsyncClient implements ProjectsAsync {

  /**
   * The {ad} and {region} placeholders are filled from the region when the service endpoint is
   * resolved.
   */
  public static final Service SERVICE = Services.serviceBuilder()
    .serviceName("PROJECTS")
    .serviceEndpointPrefix("telemetry-api")
    .serviceEndpointTemplate("https://telemetry-api.svc.{ad}.{region}")
      .endpointServiceName("Dianoga service")
    .build();

  private static final Logger LOG = LoggerFactory.getLogger(ProjectsAsyncClient.class);

  private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;
  private final ApacheConnectionClosingStrategy apacheConnectionClosingStrategy;
  private final RestClientFactory restClientFactory;
  private final RequestSignerFactory defaultRequestSignerFactory;
  private final Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories;
  private final boolean isNonBufferingApacheClient;
  private final ClientConfiguration clientConfigurationToUse;

  /**
   * Last region id seen, as given, or lower-cased by the string overload; used only to pick a
   * realm-specific endpoint template.
   */
  private String regionId;

  private final Object clientUpdate = new Object();
  /**
   * Volatile so request methods, which read it without locking, see the client published by the
   * latest refresh.
   */
  private volatile RestClient client;
  /**
   * Holds the last endpoint passed to setEndpoint; written and read under clientUpdate.
   */
  private volatile String overrideEndpoint = null;

  /**
   * Build the client with the given configuration, if any.
   *
   * @param authenticationDetailsProvider The authentication details provider which provides credentials to the signing
   * interceptor responsible for signing the request based on these credentials.
   */
  public ProjectsAsyncClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
    this(authenticationDetailsProvider, null);
  }

  /**
   * Build the client using the given configuration as the default.
   *
   * @param authenticationDetailsProvider The authentication details provider which provides credentials to the signing
   * interceptor responsible for signing the request based on these credentials.
   * @param configuration The client configuration
   */
  public ProjectsAsyncClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration) {
    this(authenticationDetailsProvider, configuration, null);
  }

  /**
   * Build the client using the given configuration and ClientConfigurator.
   *
   * @param authenticationDetailsProvider The authentication details provider which provides credentials to the signing
   * interceptor responsible for signing the request based on these credentials.
   * @param configuration The client configuration
   * @param clientConfigurator The REST client configurator to apply
   */
  public ProjectsAsyncClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration, ClientConfigurator clientConfigurator) {
    this(authenticationDetailsProvider, configuration, clientConfigurator, new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
  }

  /**
   * Build the client using the given configuration and ClientConfigurator.
   *
   * @param authenticationDetailsProvider The authentication details provider which provides credentials to the signing
   * interceptor responsible for signing the request based on these credentials.
   * @param configuration The client configuration
   * @param clientConfigurator The REST client configurator to apply
   * @param defaultRequestSignerFactory The request signer to use for requests made with this client
   */
  public ProjectsAsyncClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration, ClientConfigurator clientConfigurator, RequestSignerFactory defaultRequestSignerFactory) {
    this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory, new ArrayList<ClientConfigurator>());
  }

  /**
   * Build the client using the given configuration and ClientConfigurator.
   *
   * @param authenticationDetailsProvider The authentication details provider which provides credentials to the signing
   * interceptor responsible for signing the request based on these credentials.
   * @param configuration The client configuration
   * @param clientConfigurator The REST client configurator to apply
   * @param defaultRequestSignerFactory The request signer to use for requests made with this client
   * @param additionalClientConfigurators List of {@link ClientConfigurator} to be used with the REST client.
   */
  public ProjectsAsyncClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration, ClientConfigurator clientConfigurator, RequestSignerFactory defaultRequestSignerFactory, List<ClientConfigurator> additionalClientConfigurators) {
    this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory, additionalClientConfigurators, null);
  }

  /**
   * Build the client using the given configuration and ClientConfigurator.
   *
   * @param authenticationDetailsProvider The authentication details provider which provides credentials to the signing
   * interceptor responsible for signing the request based on these credentials.
   * @param configuration The client configuration
   * @param clientConfigurator The REST client configurator to apply
   * @param defaultRequestSignerFactory The request signer to use for requests made with this client
   * @param additionalClientConfigurators List of {@link ClientConfigurator} to be used with the REST client.
   * @param endpoint The endpoint to use for this client
   */
  public ProjectsAsyncClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration, ClientConfigurator clientConfigurator, RequestSignerFactory defaultRequestSignerFactory, List<ClientConfigurator> additionalClientConfigurators, String endpoint) {
    this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory, DefaultRequestSignerFactory.createDefaultRequestSignerFactories(), additionalClientConfigurators, endpoint);
  }

  /**
   * Build the client using the given configuration and ClientConfigurator.
   *
   * @param authenticationDetailsProvider The authentication details provider which provides credentials to the signing
   * interceptor responsible for signing the request based on these credentials.
   * @param configuration The client configuration
   * @param clientConfigurator The REST client configurator to apply
   * @param defaultRequestSignerFactory The request signer to use for requests made with this client
   * @param signingStrategyRequestSignerFactories A map from signing strategies to request signer factories
   * @param additionalClientConfigurators List of {@link ClientConfigurator} to be used with the REST client.
   * @param endpoint The endpoint to use for this client
   */
  public ProjectsAsyncClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration, ClientConfigurator clientConfigurator, RequestSignerFactory defaultRequestSignerFactory, Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories, List<ClientConfigurator> additionalClientConfigurators, String endpoint) {
    this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory, signingStrategyRequestSignerFactories, additionalClientConfigurators, endpoint, RestClientFactoryBuilder.builder());
  }

  /**
   * Build the client using the given configuration and ClientConfigurator.
   *
   * @param authenticationDetailsProvider The authentication details provider which provides credentials to the signing
   * interceptor responsible for signing the request based on these credentials.
   * @param configuration The client configuration
   * @param clientConfigurator The REST client configurator to apply
   * @param defaultRequestSignerFactory The request signer to use for requests made with this client
   * @param signingStrategyRequestSignerFactories A map from signing strategies to request signer factories
   * @param additionalClientConfigurators List of {@link ClientConfigurator} to be used with the REST client.
   * @param endpoint The endpoint to use for this client
   * @param restClientFactoryBuilder A builder for Rest client
   */
  public ProjectsAsyncClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration, ClientConfigurator clientConfigurator, RequestSignerFactory defaultRequestSignerFactory, Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories, List<ClientConfigurator> additionalClientConfigurators, String endpoint, RestClientFactoryBuilder restClientFactoryBuilder) {
    this.authenticationDetailsProvider = authenticationDetailsProvider;
    final List<ClientConfigurator> authenticationDetailsConfigurators = new ArrayList<>();

    if (this.authenticationDetailsProvider instanceof ProvidesClientConfigurators) {
      authenticationDetailsConfigurators.addAll(((ProvidesClientConfigurators) this.authenticationDetailsProvider).getClientConfigurators());
    }

    // Caller-supplied configurators come first and the provider's own configurators are appended
    // after them, so the provider's run later. The caller's list is copied and never modified.
    final List<ClientConfigurator> allConfigurators = new ArrayList<>(additionalClientConfigurators);
    allConfigurators.addAll(authenticationDetailsConfigurators);

    restClientFactory = restClientFactoryBuilder.clientConfigurator(clientConfigurator)
                                                .additionalClientConfigurators(allConfigurators)
                                                .build();

    // Both flags are derived once from the factory's configurator and reused on every refresh, so
    // changing configurators later needs a new client.
    isNonBufferingApacheClient = ApacheUtils.isNonBufferingClientConfigurator(restClientFactory.getClientConfigurator());
    apacheConnectionClosingStrategy = ApacheUtils.getApacheConnectionClosingStrategy(restClientFactory.getClientConfigurator());
    this.defaultRequestSignerFactory = defaultRequestSignerFactory;
    this.signingStrategyRequestSignerFactories = signingStrategyRequestSignerFactories;
    this.clientConfigurationToUse = configuration;

    // The first client must exist before the region and endpoint handling below, because setRegion
    // and setEndpoint call client.setEndpoint directly.
    this.refreshClient();

      // A provider that carries a region sets the endpoint from that region; a provider whose
      // region is null leaves regionId unset and the endpoint as the rest client chose it.
      if (this.authenticationDetailsProvider instanceof RegionProvider) {
        RegionProvider provider = (RegionProvider) this.authenticationDetailsProvider;
        if (provider.getRegion() != null) {
          this.regionId = provider.getRegion().getRegionId();
          setRegion(provider.getRegion());
          // An explicit endpoint is applied after the region endpoint, so when both are given the
          // explicit one wins; the region id is still kept for realm-specific templates.
          if (endpoint != null) {
            LOG.info("Authentication details provider configured for region '{}', but endpoint specifically set to '{}'. Using endpoint setting instead of region.", provider.getRegion(), endpoint);
          }
        }
      }
      if (endpoint != null) {
        setEndpoint(endpoint);
      }
  }

  public static Builder builder() {
    return new Builder(SERVICE);
  }

  public static class Builder extends RegionalClientBuilder<Builder, ProjectsAsyncClient> {

    /**
     * STANDARD signing is the default unless the builder caller replaces requestSignerFactory.
     */
    private Builder(Service service) {
      super(service);
      this.requestSignerFactory = new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
    }

    @Override
    public ProjectsAsyncClient build(@Nonnull AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
      // The @Nonnull annotation does not enforce itself, so the null check is explicit.
      if (authenticationDetailsProvider == null) {throw new NullPointerException("authenticationDetailsProvider is marked non-null but is null");}
      return new ProjectsAsyncClient(authenticationDetailsProvider, configuration, clientConfigurator, requestSignerFactory, signingStrategyRequestSignerFactories, additionalClientConfigurators, endpoint);
    }
  }

  /**
   * Get the underlying RestClient used for invocations.
   *
   * @return the underlying RestClient
   */
  RestClient getClient() {
    return client;
  }

  @Override
  public void refreshClient() {
    // client is null on the first call from the constructor, so the log guards against that.
    LOG.info("Refreshing client '{}'.", client != null ? client.getClass() : null);
    RequestSigner defaultRequestSigner = defaultRequestSignerFactory.createRequestSigner(SERVICE, authenticationDetailsProvider);
    Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();
    // Per-strategy signers are built only for basic providers; any other provider gets an empty
    // map and only the default signer. Every SigningStrategy value must have an entry in
    // signingStrategyRequestSignerFactories here, or the get call returns null and the lookup
    // fails.
    if (authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
      for (SigningStrategy s : SigningStrategy.values()) {
        requestSigners.put(s, signingStrategyRequestSignerFactories.get(s).createRequestSigner(SERVICE, authenticationDetailsProvider));
      }
    }

    // The refreshed client is built outside the lock, so callers keep using the previous client
    // until the assignment below; signer creation and client construction do not block
    // setEndpoint.
    RestClient refreshedClient = restClientFactory.create(defaultRequestSigner, requestSigners, clientConfigurationToUse, isNonBufferingApacheClient);

    // Publishing the new client and re-applying the override endpoint happen under the same lock
    // that setEndpoint uses, so an endpoint set while the new client was being built is not lost:
    // either setEndpoint runs first and its value is copied here, or it runs after and updates the
    // new client.
    synchronized (clientUpdate) {
      // A null override means no endpoint was ever set, so the new client keeps the endpoint the
      // factory gave it.
      if (overrideEndpoint != null) {
        refreshedClient.setEndpoint(overrideEndpoint);
      }

      client = refreshedClient;
    }

    LOG.info("Refreshed client '{}'.", client != null ? client.getClass() : null);
  }

  @Override
  public void setEndpoint(String endpoint) {
    LOG.info("Setting endpoint to {}", endpoint);
    synchronized (clientUpdate) {
      // The override is recorded as well as applied so that refreshClient can carry it over to
      // each newly built client.
      overrideEndpoint = endpoint;
      client.setEndpoint(endpoint);
    }
  }

  @Override
  public String getEndpoint() {
    // Returns null when the base target has no URI; reads the current client without locking.
    String endpoint = null;
    URI uri = client.getBaseTarget().getUri();
    if (uri != null) {
      endpoint = uri.toString();
    }
    return endpoint;
  }

  @Override
  public void setRegion(Region region) {
    // regionId is stored before the endpoint lookup, so it changes even when the region has no
    // endpoint for this service and the method throws.
    regionId = region.getRegionId();

    // A region without an endpoint for this service is rejected, not guessed at; the string
    // overload is the one that falls back to a formatted default.
    Optional<String> endpoint = GuavaUtils.adaptFromGuava(region.getEndpoint(SERVICE));
    if (!endpoint.isPresent()) {
      throw new IllegalArgumentException("Endpoint for " + SERVICE + " is not known in region " + region);
    }

    setEndpoint(endpoint.get());

  }

  @Override
  public void setRegion(String regionId) {
    // Region ids are lower-cased with a fixed locale so the lookup does not depend on the default
    // locale. For example "US-ASHBURN-1" becomes "us-ashburn-1". A null id throws
    // NullPointerException here.
    regionId = regionId.toLowerCase(Locale.ENGLISH);
    this.regionId = regionId;
    try {
      Region region = Region.fromRegionId(regionId);
      setRegion(region);
    } catch (IllegalArgumentException e) {
      LOG.info("Unknown regionId '{}', falling back to default endpoint format", regionId);
      String endpoint = Region.formatDefaultRegionEndpoint(SERVICE, regionId);
      setEndpoint(endpoint);
    }
  }

  /**
   * Uses the regionId recorded by the last setRegion call or the constructor; if none was
   * recorded, null is passed to the template lookup.
   */
  @Override
  public synchronized void useRealmSpecificEndpointTemplate(boolean useOfRealmSpecificEndpointTemplateEnabled) {
      this.setEndpoint(RealmSpecificEndpointTemplateUtils.getRealmSpecificEndpointTemplate(
              useOfRealmSpecificEndpointTemplateEnabled,
              this.regionId,
              SERVICE
      ));
  }

  /**
   * Only the current client is closed; any earlier client replaced by refreshClient is not closed
   * here.
   */
  @Override
  public void close() {
    client.close();
  }



  /**
   * The request URI is fixed here from the current client, so an endpoint change after this point
   * does not affect the request. The details are handed to the response converter, which may use
   * them to report errors.
   */
  @Override
  public Future<ProjectsFilteredGetResponse> projectsFilteredGet(
      ProjectsFilteredGetRequest request,
      final AsyncHandler<ProjectsFilteredGetRequest, ProjectsFilteredGetResponse> handler) {
    LOG.trace("Called async projectsFilteredGet");
    ProjectsFilteredGetRequest interceptedRequest = ProjectsFilteredGetConverter.interceptRequest(request);

    WrappedInvocationBuilder ib = ProjectsFilteredGetConverter.fromRequest(client, interceptedRequest);
    ServiceDetails serviceDetails = new ServiceDetails("Projects","ProjectsFilteredGet", ib.getRequestUri().toString(), "");

    Function<Response, ProjectsFilteredGetResponse> transformer =
      ProjectsFilteredGetConverter.fromResponse(Optional.of(serviceDetails));
    AsyncHandler<ProjectsFilteredGetRequest, ProjectsFilteredGetResponse> handlerToUse = handler;

    Function<AsyncHandler<ProjectsFilteredGetRequest, ProjectsFilteredGetResponse>,Future<ProjectsFilteredGetResponse>> futureSupplier = client.getFutureSupplier(interceptedRequest, ib, transformer);

    // Providers that can refresh on an unauthenticated reply get the future wrapped, so a failed
    // call can refresh credentials and try again. No extra action is needed before that retry.
    if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
        return new RefreshAuthTokenWrapper<ProjectsFilteredGetRequest, ProjectsFilteredGetResponse>(
        (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
        handlerToUse,
        futureSupplier) {

        @Override
        protected void beforeRetryAction() {
            // no op
        }
      };
    }

    // Any other provider sends the request once, with no retry on authentication failure.
    return futureSupplier.apply(handlerToUse);
  }


  /**
   * Same flow as projectsFilteredGet, including the URI being fixed from the client current at
   * call time and the retry wrapper for refreshable providers.
   */
  @Override
  public Future<ProjectsGetResponse> projectsGet(
      ProjectsGetRequest request,
      final AsyncHandler<ProjectsGetRequest, ProjectsGetResponse> handler) {
    LOG.trace("Called async projectsGet");
    ProjectsGetRequest interceptedRequest = ProjectsGetConverter.interceptRequest(request);

    WrappedInvocationBuilder ib = ProjectsGetConverter.fromRequest(client, interceptedRequest);
    ServiceDetails serviceDetails = new ServiceDetails("Projects","ProjectsGet", ib.getRequestUri().toString(), "");

    Function<Response, ProjectsGetResponse> transformer =
      ProjectsGetConverter.fromResponse(Optional.of(serviceDetails));
    AsyncHandler<ProjectsGetRequest, ProjectsGetResponse> handlerToUse = handler;

    Function<AsyncHandler<ProjectsGetRequest, ProjectsGetResponse>,Future<ProjectsGetResponse>> futureSupplier = client.getFutureSupplier(interceptedRequest, ib, transformer);

    if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
        return new RefreshAuthTokenWrapper<ProjectsGetRequest, ProjectsGetResponse>(
        (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
        handlerToUse,
        futureSupplier) {

        @Override
        protected void beforeRetryAction() {
            // no op
        }
      };
    }

    return futureSupplier.apply(handlerToUse);
  }


  /**
   * Same flow as projectsFilteredGet, including the URI being fixed from the client current at
   * call time and the retry wrapper for refreshable providers.
   */
  @Override
  public Future<ProjectsProjectGetResponse> projectsProjectGet(
      ProjectsProjectGetRequest request,
      final AsyncHandler<ProjectsProjectGetRequest, ProjectsProjectGetResponse> handler) {
    LOG.trace("Called async projectsProjectGet");
    ProjectsProjectGetRequest interceptedRequest = ProjectsProjectGetConverter.interceptRequest(request);

    WrappedInvocationBuilder ib = ProjectsProjectGetConverter.fromRequest(client, interceptedRequest);
    ServiceDetails serviceDetails = new ServiceDetails("Projects","ProjectsProjectGet", ib.getRequestUri().toString(), "");

    Function<Response, ProjectsProjectGetResponse> transformer =
      ProjectsProjectGetConverter.fromResponse(Optional.of(serviceDetails));
    AsyncHandler<ProjectsProjectGetRequest, ProjectsProjectGetResponse> handlerToUse = handler;

    Function<AsyncHandler<ProjectsProjectGetRequest, ProjectsProjectGetResponse>,Future<ProjectsProjectGetResponse>> futureSupplier = client.getFutureSupplier(interceptedRequest, ib, transformer);

    if (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
        return new RefreshAuthTokenWrapper<ProjectsProjectGetRequest, ProjectsProjectGetResponse>(
        (RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider,
        handlerToUse,
        futureSupplier) {

        @Override
        protected void beforeRetryAction() {
            // no op
        }
      };
    }

    return futureSupplier.apply(handlerToUse);
  }

}
