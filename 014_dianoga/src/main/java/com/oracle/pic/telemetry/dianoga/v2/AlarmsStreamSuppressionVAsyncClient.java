package com.oracle.pic.telemetry.dianoga.v2;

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
import com.oracle.pic.telemetry.dianoga.v2.internal.http.AddAlarmStreamSuppressionConverter;
import com.oracle.pic.telemetry.dianoga.v2.internal.http.GetAlarmStreamSuppressionsConverter;
import com.oracle.pic.telemetry.dianoga.v2.internal.http.RemoveAlarmStreamSuppressionConverter;
import com.oracle.pic.telemetry.dianoga.v2.requests.AddAlarmStreamSuppressionRequest;
import com.oracle.pic.telemetry.dianoga.v2.requests.GetAlarmStreamSuppressionsRequest;
import com.oracle.pic.telemetry.dianoga.v2.requests.RemoveAlarmStreamSuppressionRequest;
import com.oracle.pic.telemetry.dianoga.v2.responses.AddAlarmStreamSuppressionResponse;
import com.oracle.pic.telemetry.dianoga.v2.responses.GetAlarmStreamSuppressionsResponse;
import com.oracle.pic.telemetry.dianoga.v2.responses.RemoveAlarmStreamSuppressionResponse;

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

//CHECKSTYLE:OFF
/**
 * A service client for AlarmsStreamSuppressionV. Allows interacting with stream suppressions for a Dianoga service
 **/
@SuppressWarnings({"all"})
public class AlarmsStreamSuppressionVAsyncClient implements AlarmsStreamSuppressionVAsync {

    public static final Service SERVICE =
            Services.serviceBuilder()
    .serviceName("ALARMSSTREAMSUPPRESSIONV")
    .serviceEndpointPrefix("telemetry-api")
    .serviceEndpointTemplate("https://telemetry-api.svc.{ad}.{region}")
    .endpointServiceName("Dianoga service")
    
    
    .build();
    private static final Logger LOG = LoggerFactory.getLogger(AlarmsStreamSuppressionVAsyncClient.class);
    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;

    /**
     * Used to determine whether or not to close Apache connections based on information in the response headers
     **/
    private final ApacheConnectionClosingStrategy apacheConnectionClosingStrategy;

    /**
     * Used to create restClient
     **/
    private final RestClientFactory restClientFactory;

    /**
     * The default request signer to use when creating clients.
     **/
    private final RequestSignerFactory defaultRequestSignerFactory;

    // Consulted only in refreshClient, and only for providers that are
    // BasicAuthenticationDetailsProvider.
    private final Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories;

    /**
     * Flag determining whether or not the configured client is a non-buffering client or not.
     **/
    private final boolean isNonBufferingApacheClient;

    /**
     * The client configuration to use when creating clients.
     **/
    private final ClientConfiguration clientConfigurationToUse;

    // Only read by useRealmSpecificEndpointTemplate; it is not cleared by setEndpoint.
    private String regionId;

    /**
     * Use this object to synchronize any updates to {@link #client} or to the relevant
     * values on {@link #client}, like client properties or base target. Updating the
     * client or those values should be done synchronized, reading them doesn't need to be synchronized.
     **/
    private final Object clientUpdate = new Object();

    /**
     * The actual HTTP client used to make network calls to the service
     **/
    private volatile RestClient client;

    /**
     * The endpoint that provided explicitly by the user. Might be null.
     */
    private volatile String overrideEndpoint = null;

    /**
     * Constructs a new {@link AlarmsStreamSuppressionVAsyncClient} with the
     * given authentication details provider. This will use a default client
     * configuration to make calls.
     *
     * @param authenticationDetailsProvider authentication details provider
     **/
    public AlarmsStreamSuppressionVAsyncClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        // The casts pick the matching overload; a null configuration is passed through to the rest
        // client factory.
        this(authenticationDetailsProvider, (ClientConfiguration) null);
    }

    /**
     * Constructs a new {@link AlarmsStreamSuppressionVAsyncClient} with the
     * given authentication details provider and the given client.
     *
     * @param authenticationDetailsProvider authentication details provider
     * @param configuration configuration to use when making calls
     **/
    public AlarmsStreamSuppressionVAsyncClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration) {
        this(authenticationDetailsProvider, configuration, null);
    }

    /**
     * Constructs a new {@link AlarmsStreamSuppressionVAsyncClient} with the
     * given authentication details provider and the given client.
     *
     * @param authenticationDetailsProvider authentication details provider
     * @param configuration configuration to use when making calls
     * @param clientConfigurator client configuration customizer
     **/
    public AlarmsStreamSuppressionVAsyncClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration, ClientConfigurator clientConfigurator) {
        this(authenticationDetailsProvider, configuration, clientConfigurator, new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    /**
     * @param authenticationDetailsProvider authentication details provider
     * @param configuration configuration to use when making calls
     * @param clientConfigurator client configuration customizer
     * @param defaultRequestSignerFactory creates request signer used for signing requests
     **/
    public AlarmsStreamSuppressionVAsyncClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration, ClientConfigurator clientConfigurator, RequestSignerFactory defaultRequestSignerFactory) {
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory, new ArrayList<ClientConfigurator>());
    }

    /**
     * @param authenticationDetailsProvider authentication details provider
     * @param configuration configuration to use when making calls
     * @param clientConfigurator client configuration customizer. If this parameter is provided, it will be applied
     *                           before any other configurations, including any subsequently added client configurators
     *                           and the injected authentication provided configurators (i.e. this parameter's
     *                           configuration applied first)
     * @param defaultRequestSignerFactory creates request signer used for signing requests
     * @param additionalClientConfigurators Any additional client configuration that should be applied before creating
     *                                      the client.  The configurators specified here (if any) are sorted to the end
     *                                      of the list, so that clientConfigurator (if provided) and authentication
     *                                      provided configurations will be last.
     **/
    public AlarmsStreamSuppressionVAsyncClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration, ClientConfigurator clientConfigurator, RequestSignerFactory defaultRequestSignerFactory, List<ClientConfigurator> additionalClientConfigurators) {
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory, additionalClientConfigurators, (String) null);
    }

    /**
     * @param authenticationDetailsProvider authentication details provider
     * @param configuration configuration to use when making calls
     * @param clientConfigurator client configuration customizer. If this parameter is provided, it will be applied
     *                           before any other configurations, including any subsequently added client configurators
     *                           and the injected authentication provided configurators (i.e. this parameter's
     *                           configuration applied first)
     * @param defaultRequestSignerFactory creates request signer used for signing requests
     * @param additionalClientConfigurators Any additional client configuration that should be applied before creating
     *                                      the client.  The configurators specified here (if any) are sorted to the end
     *                                      of the list, so that clientConfigurator (if provided) and authentication
     *                                      provided configurations will be last.
     * @param endpoint endpoint of client
     */
    public AlarmsStreamSuppressionVAsyncClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration, ClientConfigurator clientConfigurator, RequestSignerFactory defaultRequestSignerFactory, List<ClientConfigurator> additionalClientConfigurators, String endpoint) {
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory, DefaultRequestSignerFactory.createDefaultRequestSignerFactories(), additionalClientConfigurators, endpoint);
    }

    /**
     * @param authenticationDetailsProvider authentication details provider
     * @param configuration configuration to use when making calls
     * @param clientConfigurator client configuration customizer. If this parameter is provided, it will be applied
     *                           before any other configurations, including any subsequently added client configurators
     *                           and the injected authentication provided configurators (i.e. this parameter's
     *                           configuration applied first)
     * @param defaultRequestSignerFactory creates the request signer used for default signing
     * @param signingStrategyRequestSignerFactories the factories for creating request signers corresponding to each signing strategy
     * @param additionalClientConfigurators Any additional client configuration that should be applied before creating
     *                                      the client.  The configurators specified here (if any) are sorted to the end
     *                                      of the list, so that clientConfigurator (if provided) and authentication
     *                                      provided configurations will be last.
     * @param endpoint endpoint of client
     */
    public AlarmsStreamSuppressionVAsyncClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration, ClientConfigurator clientConfigurator, RequestSignerFactory defaultRequestSignerFactory, Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories, List<ClientConfigurator> additionalClientConfigurators, String endpoint) {
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory,
                signingStrategyRequestSignerFactories, additionalClientConfigurators, endpoint,
                RestClientFactoryBuilder.builder());
    }
    
    /**
     * @param authenticationDetailsProvider authentication details provider
     * @param configuration configuration to use when making calls
     * @param clientConfigurator client configuration customizer. If this parameter is provided, it will be applied
     *                           before any other configurations, including any subsequently added client configurators
     *                           and the injected authentication provided configurators (i.e. this parameter's
     *                           configuration applied first)
     * @param defaultRequestSignerFactory creates the request signer used for default signing
     * @param signingStrategyRequestSignerFactories the factories for creating request signers corresponding to each signing strategy
     * @param additionalClientConfigurators Any additional client configuration that should be applied before creating
     *                                      the client.  The configurators specified here (if any) are sorted to the end
     *                                      of the list, so that clientConfigurator (if provided) and authentication
     *                                      provided configurations will be last.
     * @param endpoint endpoint of client
     * @param restClientFactoryBuilder Builder for a RestClientFactory
     */
    public AlarmsStreamSuppressionVAsyncClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration, ClientConfigurator clientConfigurator, RequestSignerFactory defaultRequestSignerFactory, Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories, List<ClientConfigurator> additionalClientConfigurators, String endpoint, RestClientFactoryBuilder restClientFactoryBuilder) {
        this.authenticationDetailsProvider = authenticationDetailsProvider;
        List<ClientConfigurator> authenticationDetailsConfigurators = new ArrayList<>();
        if (this.authenticationDetailsProvider instanceof ProvidesClientConfigurators) {
            authenticationDetailsConfigurators.addAll(((ProvidesClientConfigurators) this.authenticationDetailsProvider).getClientConfigurators());
        }
        // Order matters: the caller's additional configurators come first and the provider's
        // configurators are appended after them, so the provider's settings are applied later and
        // win on any overlap. The single clientConfigurator is handed to the factory separately.
        List<ClientConfigurator> allConfigurators = new ArrayList<>(additionalClientConfigurators);
        allConfigurators.addAll(authenticationDetailsConfigurators);
        this.restClientFactory = restClientFactoryBuilder.clientConfigurator(clientConfigurator)
                .additionalClientConfigurators(allConfigurators).build();
        this.isNonBufferingApacheClient = ApacheUtils.isNonBufferingClientConfigurator(this.restClientFactory.getClientConfigurator());
        this.apacheConnectionClosingStrategy = ApacheUtils.getApacheConnectionClosingStrategy(this.restClientFactory.getClientConfigurator());
        this.defaultRequestSignerFactory = defaultRequestSignerFactory;
        this.signingStrategyRequestSignerFactories = signingStrategyRequestSignerFactories;
        this.clientConfigurationToUse = configuration;
        // The client must exist before any region or endpoint is set below, because setEndpoint
        // writes straight into it.
        refreshClient();
        // Region from the provider is applied first and an explicit endpoint afterwards, so an
        // explicit endpoint always overrides the region's endpoint. Both steps are skipped when
        // the provider is not a RegionProvider or reports a null region.
        if (this.authenticationDetailsProvider instanceof RegionProvider) {
            RegionProvider provider = (RegionProvider) this.authenticationDetailsProvider;
            if (provider.getRegion() != null) {
                this.regionId = provider.getRegion().getRegionId();
                setRegion(provider.getRegion());
                if (endpoint != null) {
                    LOG.info("Authentication details provider configured for region '{}', but endpoint specifically set to '{}'. Using endpoint setting instead of region.", provider.getRegion(), endpoint);
                }
            }
        }
        // Applied last on purpose; see the log message above for the case where both are
        // configured.
        if (endpoint != null) {
            setEndpoint(endpoint);
        }
    }

    /**
     * Create a new builder.
     *
     * @return builder
     */
    public static Builder builder() {
        return new Builder(SERVICE);
    }

    public static class Builder extends RegionalClientBuilder<Builder, AlarmsStreamSuppressionVAsyncClient> {

        private Builder(Service service) {
            super(service);
            // Default signing strategy for built clients; the builder may replace it before build.
            requestSignerFactory = new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        @Override
        public AlarmsStreamSuppressionVAsyncClient build(@Nonnull AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            // Explicit check so a null provider fails here with a clear message instead of deep
            // inside the constructor.
            if (authenticationDetailsProvider == null) {
                throw new NullPointerException("authenticationDetailsProvider is marked non-null but is null");
            }
            // Endpoint may be null; the constructor then relies on the provider's region, if any.
            return new AlarmsStreamSuppressionVAsyncClient(authenticationDetailsProvider, configuration, clientConfigurator, requestSignerFactory, signingStrategyRequestSignerFactories, additionalClientConfigurators, endpoint);
        }
    }

    /**
     * This method is defined for the purpose of testing only, not to be used in production code.
     *
     * @return A {@link RestClient} that handles the parsing of HTTP requests/responses and its internal is exposed
     * for integration testing.
     **/
    // This method is defined for the purpose of testing only, not to be used in production code.
    RestClient getClient() {
        return client;
    }

    /**
     * Re-creates the client using the same configuration and endpoint as the original client.
     * This can be called if you want to reset any cookies, etc.
     **/
    @Override
    public void refreshClient() {
        LOG.info("Refreshing client '{}'.", client != null ? client.getClass() : null);
        RequestSigner defaultRequestSigner = this.defaultRequestSignerFactory.createRequestSigner(SERVICE, this.authenticationDetailsProvider);
        Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();
        // Per-strategy signers are built only for providers of this type. Otherwise the map stays
        // empty and every request uses the default signer. Each SigningStrategy value must have an
        // entry in the factories map here, or the lookup returns null and this throws.
        if (this.authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            for (SigningStrategy s : SigningStrategy.values()) {
                requestSigners.put(s, this.signingStrategyRequestSignerFactories.get(s).createRequestSigner(SERVICE, this.authenticationDetailsProvider));
            }
        }
        RestClient refreshedClient = this.restClientFactory.create(defaultRequestSigner, requestSigners, this.clientConfigurationToUse, this.isNonBufferingApacheClient);
        // The new client is fully built outside the lock and only published inside it, so
        // concurrent callers always see either the old client or a complete new one. The override
        // endpoint is reapplied under the same lock so a concurrent setEndpoint cannot be lost
        // between the two steps.
        synchronized (this.clientUpdate) {
            // Without this, a refresh would drop an endpoint set earlier by setEndpoint, setRegion
            // or the constructor, and calls would go to the factory's default target.
            if (this.overrideEndpoint != null) {
                refreshedClient.setEndpoint(this.overrideEndpoint);
            }
            client = refreshedClient;
        }
        LOG.info("Refreshed client '{}'.", client != null ? client.getClass() : null);
    }

    /**
     * Sets the endpoint to call (ex, https://www.example.com).
     *
     * @param endpoint The endpoint of the serivce.
     **/
    @Override
    public void setEndpoint(String endpoint) {
        LOG.info("Setting endpoint to {}", endpoint);

        // The override is recorded as well as pushed to the current client, so a later
        // refreshClient keeps this endpoint.
        synchronized (this.clientUpdate) {
            this.overrideEndpoint = endpoint;
            client.setEndpoint(endpoint);
        }
    }

    /**
     * Gets the set endpoint (ex, https://www.example.com)
     *
     * @return endpoint The service endpoint, or null if a proper URL was not used
     **/
    @Override
    public String getEndpoint() {
        String endpoint = null;
        // Reads the volatile client without locking; a concurrent refresh may return the endpoint
        // of either the old or new client.
        URI uri = client.getBaseTarget().getUri();
        if (uri != null) {
            endpoint = uri.toString();
        }
        return endpoint;
    }

    @Override
    public void setRegion(Region region) {
        // regionId is stored before the endpoint lookup, so it is updated even when this method
        // throws for a region with no known endpoint.
        this.regionId = region.getRegionId();
        Optional<String> endpoint = GuavaUtils.adaptFromGuava(region.getEndpoint(SERVICE));
        if (endpoint.isPresent()) {
          setEndpoint(endpoint.get());
        } else {
          // Unlike setRegion(String), a Region object whose endpoint is unknown fails here instead
          // of falling back to a default format.
          throw new IllegalArgumentException("Endpoint for " + SERVICE + " is not known in region " + region);
        }
    }

    @Override
    public void setRegion(String regionId) {
        // Lower-cased with a fixed locale so region ids such as "US-ASHBURN-1" match regardless of
        // the JVM's default locale. A null regionId throws NullPointerException here.
        regionId = regionId.toLowerCase(Locale.ENGLISH);
        this.regionId = regionId;
        try {
            // Unknown ids throw IllegalArgumentException, which is caught below and turned into a
            // default-format endpoint instead of failing. If the id is known but has no endpoint,
            // setRegion(Region) also throws IllegalArgumentException and takes the same fallback.
            Region region = Region.fromRegionId(regionId);
            setRegion(region);
        } catch (IllegalArgumentException e) {
            LOG.info("Unknown regionId '{}', falling back to default endpoint format", regionId);
            String endpoint = Region.formatDefaultRegionEndpoint(SERVICE, regionId);
            setEndpoint(endpoint);
        }
    }

    @Override
    public synchronized void useRealmSpecificEndpointTemplate(boolean useOfRealmSpecificEndpointTemplateEnabled) {
        // Uses the regionId last stored by setRegion or the constructor; it may be null if neither
        // ran.
        setEndpoint(RealmSpecificEndpointTemplateUtils.getRealmSpecificEndpointTemplate(useOfRealmSpecificEndpointTemplateEnabled, regionId, SERVICE));
    }

    /**
     * Creates a stream suppression to prevent all alarms from a service from entering the stream
     *
     * @param request Details for the request to create a new stream suppression
     * @param handler The request handler to invoke upon completion, may be null.
     * @return A Future that can be used to get the response, the future will return the following status codes on response.
     *   <ul>
     *   <li>200 - Stream suppression was created successfully.</li>
     *   <li>409 - Conflict : Stream suppression creation conflict occurred.</li>
     *   </ul>
     **/
    @Override
    public Future<AddAlarmStreamSuppressionResponse> addAlarmStreamSuppression(AddAlarmStreamSuppressionRequest request,
            AsyncHandler<AddAlarmStreamSuppressionRequest, AddAlarmStreamSuppressionResponse> handler) {
        LOG.trace("Called async addAlarmStreamSuppression");
        AddAlarmStreamSuppressionRequest interceptedRequest = AddAlarmStreamSuppressionConverter.interceptRequest(request);
        // The request URI is fixed here from the current client. A concurrent setEndpoint or
        // refresh affects only later calls.
        WrappedInvocationBuilder ib = AddAlarmStreamSuppressionConverter.fromRequest(client, interceptedRequest);
        ServiceDetails serviceDetails = new ServiceDetails("AlarmsStreamSuppressionV", "AddAlarmStreamSuppression", ib.getRequestUri().toString(), "");
        Function<Response, AddAlarmStreamSuppressionResponse> transformer = AddAlarmStreamSuppressionConverter.fromResponse(Optional.<ServiceDetails>of(serviceDetails));
        AsyncHandler<AddAlarmStreamSuppressionRequest, AddAlarmStreamSuppressionResponse> handlerToUse = handler;
      Function<AsyncHandler<AddAlarmStreamSuppressionRequest, AddAlarmStreamSuppressionResponse>, Future<AddAlarmStreamSuppressionResponse>> futureSupplier =
                client.putFutureSupplier(interceptedRequest, interceptedRequest.getAddAlarmStreamSuppressionDetails(), ib, transformer);
        // With a provider of this type, the wrapper can refresh credentials and retry once the
        // service reports the caller as not authenticated. Other providers get the plain future.
        if (this.authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenWrapper<AddAlarmStreamSuppressionRequest, AddAlarmStreamSuppressionResponse>((RefreshableOnNotAuthenticatedProvider) this.authenticationDetailsProvider, handlerToUse, futureSupplier) {

                @Override
                protected void beforeRetryAction() {
                    // This operation has no input stream, so nothing needs to be reset before a retry.
                }
            };
        }
        // A null handler is passed through unchanged.
        return futureSupplier.apply(handlerToUse);
    }

    /**
     * Shows a list of alarm stream suppressions for an instrumented service.
     *
     * @param request Details on the requested compartment and other optional parameters
     * @param handler The request handler to invoke upon completion, may be null.
     * @return A Future that can be used to get the response, the future will return the following status codes on response.
     *   <ul>
     *   <li>200 - The stream suppressions matching the request parameters provided will be returned.</li>
     *   </ul>
     **/
    @Override
    public Future<GetAlarmStreamSuppressionsResponse> getAlarmStreamSuppressions(GetAlarmStreamSuppressionsRequest request,
            AsyncHandler<GetAlarmStreamSuppressionsRequest, GetAlarmStreamSuppressionsResponse> handler) {
        LOG.trace("Called async getAlarmStreamSuppressions");
        GetAlarmStreamSuppressionsRequest interceptedRequest = GetAlarmStreamSuppressionsConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = GetAlarmStreamSuppressionsConverter.fromRequest(client, interceptedRequest);
        ServiceDetails serviceDetails = new ServiceDetails("AlarmsStreamSuppressionV", "GetAlarmStreamSuppressions", ib.getRequestUri().toString(), "");
        Function<Response, GetAlarmStreamSuppressionsResponse> transformer = GetAlarmStreamSuppressionsConverter.fromResponse(Optional.<ServiceDetails>of(serviceDetails));
        AsyncHandler<GetAlarmStreamSuppressionsRequest, GetAlarmStreamSuppressionsResponse> handlerToUse = handler;
      Function<AsyncHandler<GetAlarmStreamSuppressionsRequest, GetAlarmStreamSuppressionsResponse>, Future<GetAlarmStreamSuppressionsResponse>> futureSupplier =
                client.getFutureSupplier(interceptedRequest, ib, transformer);
        if (this.authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenWrapper<GetAlarmStreamSuppressionsRequest, GetAlarmStreamSuppressionsResponse>((RefreshableOnNotAuthenticatedProvider) this.authenticationDetailsProvider, handlerToUse, futureSupplier) {

                @Override
                protected void beforeRetryAction() {
                    // This operation has no input stream, so nothing needs to be reset before a retry.
                }
            };
        }
        return futureSupplier.apply(handlerToUse);
    }

    /**
     * Removes a stream suppression for a resource, so alarms from a resource can begin to flow again
     *
     * @param request Details for the request to remove a stream suppression
     * @param handler The request handler to invoke upon completion, may be null.
     * @return A Future that can be used to get the response, the future will return the following status codes on response.
     *   <ul>
     *   <li>200 - Stream suppression was removed successfully.</li>
     *   </ul>
     **/
    @Override
    public Future<RemoveAlarmStreamSuppressionResponse> removeAlarmStreamSuppression(RemoveAlarmStreamSuppressionRequest request,
            AsyncHandler<RemoveAlarmStreamSuppressionRequest, RemoveAlarmStreamSuppressionResponse> handler) {
        LOG.trace("Called async removeAlarmStreamSuppression");
        RemoveAlarmStreamSuppressionRequest interceptedRequest = RemoveAlarmStreamSuppressionConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = RemoveAlarmStreamSuppressionConverter.fromRequest(client, interceptedRequest);
        ServiceDetails serviceDetails = new ServiceDetails("AlarmsStreamSuppressionV", "RemoveAlarmStreamSuppression", ib.getRequestUri().toString(), "");
        Function<Response, RemoveAlarmStreamSuppressionResponse> transformer = RemoveAlarmStreamSuppressionConverter.fromResponse(Optional.<ServiceDetails>of(serviceDetails));
        AsyncHandler<RemoveAlarmStreamSuppressionRequest, RemoveAlarmStreamSuppressionResponse> handlerToUse = handler;
      Function<AsyncHandler<RemoveAlarmStreamSuppressionRequest, RemoveAlarmStreamSuppressionResponse>, Future<RemoveAlarmStreamSuppressionResponse>> futureSupplier =
                client.putFutureSupplier(interceptedRequest, interceptedRequest.getRemoveAlarmStreamSuppressionDetails(), ib, transformer);
        if (this.authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenWrapper<RemoveAlarmStreamSuppressionRequest, RemoveAlarmStreamSuppressionResponse>((RefreshableOnNotAuthenticatedProvider) this.authenticationDetailsProvider, handlerToUse, futureSupplier) {

                @Override
                protected void beforeRetryAction() {
                    // This operation has no input stream, so nothing needs to be reset before a retry.
                }
            };
        }
        return futureSupplier.apply(handlerToUse);
    }

    @Override
    public void close() {
        // Closes only the current client; a client replaced earlier by refreshClient is not closed
        // here.
        this.client.close();
    }
}
