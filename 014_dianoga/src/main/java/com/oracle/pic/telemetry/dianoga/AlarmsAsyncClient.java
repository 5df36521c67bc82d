/*
 * Sends asynchronous requests to the alarm endpoints of a telemetry service through the SDK's
 * RestClient, returning a Future for each call. The constructor gathers client configurators and
 * builds a RestClientFactory. It then creates the first RestClient through refreshClient and only
 * after that points the client at a region or an explicit endpoint, because setRegion and
 * setEndpoint write straight into the current client. Each operation runs the same pipeline: a
 * converter intercepts the request and turns it into an invocation builder, a response transformer
 * is prepared, and the client supplies a Future that may be wrapped to retry after an
 * authentication refresh. The client and overrideEndpoint fields are shared by refreshClient and
 * setEndpoint and are always updated together under the clientUpdate lock.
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
import com.oracle.pic.telemetry.dianoga.internal.http.AlarmsAlarmIdDeleteConverter;
import com.oracle.pic.telemetry.dianoga.internal.http.AlarmsAlarmIdExpansionGetConverter;
import com.oracle.pic.telemetry.dianoga.internal.http.AlarmsAlarmIdGetConverter;
import com.oracle.pic.telemetry.dianoga.internal.http.AlarmsAlarmIdPutConverter;
import com.oracle.pic.telemetry.dianoga.internal.http.AlarmsGetConverter;
import com.oracle.pic.telemetry.dianoga.internal.http.AlarmsManagedByManagerNameGetConverter;
import com.oracle.pic.telemetry.dianoga.internal.http.AlarmsPostConverter;
import com.oracle.pic.telemetry.dianoga.internal.http.AlarmsSearchGetConverter;
import com.oracle.pic.telemetry.dianoga.internal.http.AlarmsTestEvaluationPostConverter;
import com.oracle.pic.telemetry.dianoga.requests.AlarmsAlarmIdDeleteRequest;
import com.oracle.pic.telemetry.dianoga.requests.AlarmsAlarmIdExpansionGetRequest;
import com.oracle.pic.telemetry.dianoga.requests.AlarmsAlarmIdGetRequest;
import com.oracle.pic.telemetry.dianoga.requests.AlarmsAlarmIdPutRequest;
import com.oracle.pic.telemetry.dianoga.requests.AlarmsGetRequest;
import com.oracle.pic.telemetry.dianoga.requests.AlarmsManagedByManagerNameGetRequest;
import com.oracle.pic.telemetry.dianoga.requests.AlarmsPostRequest;
import com.oracle.pic.telemetry.dianoga.requests.AlarmsSearchGetRequest;
import com.oracle.pic.telemetry.dianoga.requests.AlarmsTestEvaluationPostRequest;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsAlarmIdDeleteResponse;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsAlarmIdExpansionGetResponse;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsAlarmIdGetResponse;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsAlarmIdPutResponse;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsGetResponse;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsManagedByManagerNameGetResponse;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsPostResponse;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsSearchGetResponse;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsTestEvaluationPostResponse;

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
 * The AlarmsAsync Client
 **/
public class AlarmsAsyncClient implements AlarmsAsync {

    /**
     * Descriptor handed to every request signer, to Region.getEndpoint and to the default endpoint
     * formatter, so these builder values decide which endpoint a region resolves to.
     */
    public static final Service SERVICE = Services.serviceBuilder()
            .serviceName("ALARMS")
            .serviceEndpointPrefix("telemetry-api")
            .serviceEndpointTemplate("https://telemetry-api.svc.{ad}.{region}")
            .endpointServiceName("Dianoga service")
            .build();
    /**
     * Logs client refreshes and endpoint changes at info level and each operation call at trace
     * level.
     */
    private static final Logger LOG = LoggerFactory.getLogger(AlarmsAsyncClient.class);

    /**
     * Credentials used to sign requests; when the same object also implements RegionProvider,
     * ProvidesClientConfigurators or RefreshableOnNotAuthenticatedProvider, it also supplies the
     * starting region, extra configurators or token refresh.
     */
    private final com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider
            authenticationDetailsProvider;
    /**
     * Derived once in the constructor from the configurator the factory ends up with.
     */
    private final org.glassfish.jersey.apache.connector.ApacheConnectionClosingStrategy
            apacheConnectionClosingStrategy;
    /**
     * Produces a new RestClient on every refreshClient call; the combined configurators are fixed
     * when the factory is built.
     */
    private final com.oracle.bmc.http.internal.RestClientFactory restClientFactory;
    /**
     * Creates the default signer that is passed to restClientFactory.create on each refresh.
     */
    private final com.oracle.bmc.http.signing.RequestSignerFactory defaultRequestSignerFactory;
    /**
     * One signer factory per SigningStrategy; refreshClient looks up every enum value in this map
     * when the provider is a BasicAuthenticationDetailsProvider.
     */
    private final Map<SigningStrategy, com.oracle.bmc.http.signing.RequestSignerFactory>
            signingStrategyRequestSignerFactories;
    /**
     * Computed once from the factory's configurator and passed to each new RestClient, so every
     * refreshed client is created with the same setting.
     */
    private final boolean isNonBufferingApacheClient;
    /**
     * Configuration given at construction, possibly null, and reused unchanged for every refreshed
     * client.
     */
    private final ClientConfiguration clientConfigurationToUse;

    /**
     * Last region id recorded by setRegion; useRealmSpecificEndpointTemplate reads it, so it
     * remains null if no region was ever supplied.
     */
    private String regionId;

    /**
     * Lock that pairs the writes to client and overrideEndpoint, so that a refresh and an endpoint
     * change cannot interleave and lose the endpoint.
     */
    private final Object clientUpdate = new Object();
    /**
     * Current RestClient; it is volatile so that operation methods on other threads see the
     * replacement published by refreshClient without taking the lock.
     */
    private volatile com.oracle.bmc.http.internal.RestClient client;
    /**
     * Endpoint explicitly chosen through setEndpoint, setRegion or the constructor; while it is
     * null, a refreshed client keeps whatever endpoint the factory gave it.
     */
    private volatile String overrideEndpoint = null;

    /**
     * Shortest form: null configuration, no configurator and the STANDARD signing strategy; every
     * constructor chains down to the nine-argument one.
     */
    public AlarmsAsyncClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        this(authenticationDetailsProvider, null);
    }

    /**
     * Same as the one-argument form, but with a caller-supplied configuration, which may be null.
     */
    public AlarmsAsyncClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider,
                             ClientConfiguration configuration) {
        this(authenticationDetailsProvider, configuration, null);
    }

    /**
     * Adds a primary client configurator and fixes the default signer factory to the STANDARD
     * strategy.
     */
    public AlarmsAsyncClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider,
                             ClientConfiguration configuration,
                             ClientConfigurator clientConfigurator) {
        this(authenticationDetailsProvider, configuration, clientConfigurator,
            new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    /**
     * Accepts any AbstractAuthenticationDetailsProvider and a custom default signer factory, and
     * starts with an empty list of additional configurators.
     */
    public AlarmsAsyncClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                             ClientConfiguration configuration,
                             ClientConfigurator clientConfigurator,
                             RequestSignerFactory defaultRequestSignerFactory) {
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory,
                new ArrayList<>());

    }

    /**
     * Passes a null endpoint, so the endpoint comes only from the provider's region, if it reports
     * one.
     */
    public AlarmsAsyncClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                             ClientConfiguration configuration,
                             ClientConfigurator clientConfigurator,
                             RequestSignerFactory defaultRequestSignerFactory,
                             List<ClientConfigurator> additionalClientConfigurators) {
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory,
                additionalClientConfigurators, null);
    }

    public AlarmsAsyncClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                             ClientConfiguration configuration,
                             ClientConfigurator clientConfigurator,
                             RequestSignerFactory defaultRequestSignerFactory,
                             List<ClientConfigurator> additionalClientConfigurators,
                             String endpoint){
        // Fills in the per-strategy signer factories with the SDK's default set.
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory,
                DefaultRequestSignerFactory.createDefaultRequestSignerFactories(),
                additionalClientConfigurators, endpoint);
    }


    public AlarmsAsyncClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                             ClientConfiguration configuration,
                             ClientConfigurator clientConfigurator,
                             RequestSignerFactory defaultRequestSignerFactory,
                             Map<SigningStrategy, RequestSignerFactory>
                                     signingStrategyRequestSignerFactories,
                             List<ClientConfigurator> additionalClientConfigurators,
                             String endpoint) {
        // Supplies a fresh RestClientFactoryBuilder; callers needing a custom one use the
        // constructor below.
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory,
                signingStrategyRequestSignerFactories,
                additionalClientConfigurators, endpoint, RestClientFactoryBuilder.builder());
    }

    /**
     * Does the real setup in a fixed order: collect the configurators, build the factory, derive
     * the Apache settings, store the signers and configuration, create the client, then apply the
     * region and finally the explicit endpoint.
     */
    public AlarmsAsyncClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                             ClientConfiguration configuration,
                             ClientConfigurator clientConfigurator,
                             RequestSignerFactory defaultRequestSignerFactory,
                             Map<SigningStrategy, RequestSignerFactory>
                                     signingStrategyRequestSignerFactories,
                             List<ClientConfigurator> additionalClientConfigurators,
                             String endpoint,
                             RestClientFactoryBuilder restClientFactoryBuilder) {
        this.authenticationDetailsProvider = authenticationDetailsProvider;

        List<ClientConfigurator> authenticationDetailsConfigurators = new ArrayList<>();
        // Only providers that implement ProvidesClientConfigurators contribute configurators; any
        // other provider adds nothing.
        if (this.authenticationDetailsProvider instanceof ProvidesClientConfigurators) {
            authenticationDetailsConfigurators.addAll(((ProvidesClientConfigurators) this.authenticationDetailsProvider)
                    .getClientConfigurators());
        }

        // Copying the caller's list keeps the addAll below from changing it; the provider's
        // configurators are placed after the caller's, and a null list would throw here.
        List<ClientConfigurator> allConfigurators = new ArrayList<>(additionalClientConfigurators);
        allConfigurators.addAll(authenticationDetailsConfigurators);

        // clientConfigurator is the primary configurator and allConfigurators holds the extras.
        restClientFactory =
                restClientFactoryBuilder
                        .clientConfigurator(clientConfigurator)
                        .additionalClientConfigurators(allConfigurators)
                        .build();
        // Both ApacheUtils checks inspect the configurator the factory reports, not the raw
        // argument, so the factory's choice is the one that counts.
        this.isNonBufferingApacheClient =
                ApacheUtils.isNonBufferingClientConfigurator(restClientFactory.getClientConfigurator());
        this.apacheConnectionClosingStrategy =
                ApacheUtils.getApacheConnectionClosingStrategy(restClientFactory.getClientConfigurator());
        this.defaultRequestSignerFactory = defaultRequestSignerFactory;
        this.signingStrategyRequestSignerFactories = signingStrategyRequestSignerFactories;
        this.clientConfigurationToUse = configuration;
        // Must run after the signer factories and configuration are assigned just above, and
        // before the setRegion and setEndpoint calls below, because those call client.setEndpoint
        // and client is still null until this returns.
        refreshClient();

        // When the provider reports a region, that region's endpoint is applied first; an explicit
        // endpoint argument is still applied afterwards and wins, which is the case the log line
        // reports.
        if (this.authenticationDetailsProvider instanceof RegionProvider) {
            RegionProvider provider = (RegionProvider) this.authenticationDetailsProvider;
            // getRegion is called three times below, so a provider must keep returning the same
            // non-null region during construction.
            if (provider.getRegion() != null) {
                this.regionId = provider.getRegion().getRegionId();
                setRegion(provider.getRegion());
                if (endpoint != null) {
                    LOG.info("Authentication details provider configured for region '{}', " +
                            "but endpoint specifically set to '{}'. Using endpoint setting instead of region.", provider.getRegion(), endpoint);
                }
            }
        }

        // Applied last so that an explicit endpoint always overrides the region-derived one; it
        // also becomes overrideEndpoint and therefore survives later refreshes.
        if (endpoint != null) {
            setEndpoint(endpoint);
        }
    }

    /**
     * Entry point for fluent construction; the builder is created with the SERVICE descriptor for
     * region-based endpoint resolution.
     */
    public static Builder builder() {
        return new Builder(SERVICE);
    }

    /**
     * Regional builder whose inherited configuration, configurators, signer factories and endpoint
     * fields are passed straight to the full constructor.
     */
    public static class Builder extends RegionalClientBuilder<Builder, AlarmsAsyncClient> {

        private Builder(Service service) {
            super(service);
            // The default signer factory uses the STANDARD strategy, matching the short
            // constructors.
            this.requestSignerFactory = new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        @Override
        public AlarmsAsyncClient build(@Nonnull AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            // Fails fast, before any factory, signer or client is created.
            if (authenticationDetailsProvider == null) {
                throw new NullPointerException("authenticationDetailsProvider is marked non-null but is null");
            }
            // The builder's endpoint may be null, in which case the provider's region alone
            // decides the endpoint.
            return new AlarmsAsyncClient(authenticationDetailsProvider, this.configuration, this.clientConfigurator,
                    this.requestSignerFactory, this.signingStrategyRequestSignerFactories,
                    this.additionalClientConfigurators, this.endpoint);
        }
    }

    /**
     * Package-private accessor for the current RestClient; the returned object can be replaced at
     * any moment by refreshClient.
     */
    com.oracle.bmc.http.internal.RestClient getClient() {
        return client;
    }

    /**
     * Builds a completely new RestClient with signers newly created from the current provider,
     * then swaps it in, so credentials that changed since the last refresh are used from then on.
     */
    @Override
    public void refreshClient() {
        LOG.info("Refreshing client '{}'.", client != null ? client.getClass() : null);

        RequestSigner defaultRequestSigner =
            defaultRequestSignerFactory.createRequestSigner(SERVICE, authenticationDetailsProvider);
        Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();
        // Per-strategy signers are only built for BasicAuthenticationDetailsProvider instances;
        // other providers get an empty map and only the default signer.
        if (this.authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            for (SigningStrategy s : SigningStrategy.values()) {
                requestSigners.put(s,
                        signingStrategyRequestSignerFactories.get(s).createRequestSigner(SERVICE,
                        authenticationDetailsProvider));
            }
        }

        // The new client is built outside the lock, so signer and connection setup do not hold up
        // setEndpoint callers; only the endpoint reapply and the swap are synchronized.
        com.oracle.bmc.http.internal.RestClient
                refreshedClient = restClientFactory.create(defaultRequestSigner,
                requestSigners, clientConfigurationToUse, this.isNonBufferingApacheClient);
        synchronized (clientUpdate) {
            // If overrideEndpoint has been set, then setRegion/setEndpoint has been explicitly
            // called by the user and we don't want to overwrite that.
            if (overrideEndpoint != null) {
                refreshedClient.setEndpoint(overrideEndpoint);
            }
            // Published only after the override is applied, so other threads never see the new
            // client with the factory's default endpoint when an override exists.
            this.client = refreshedClient;
        }
        LOG.info("Refreshed client '{}'.", client != null ? client.getClass() : null);
    }

    /**
     * Both writes happen under clientUpdate, so a concurrent refreshClient either reads this
     * override and reapplies it, or has already swapped its client in before this sets the
     * endpoint; either way the endpoint is not lost.
     */
    @Override
    public void setEndpoint(String endpoint) {
        LOG.info("Setting endpoint to {}", endpoint);
        synchronized (clientUpdate) {
            this.overrideEndpoint = endpoint;
            client.setEndpoint(endpoint);
        }
    }

    /**
     * Reads the base target URI of the current client, so the result reflects the latest
     * setEndpoint or refresh; it returns null when the target has no URI.
     */
    @Override
    public String getEndpoint() {
        String endpoint = null;
        URI uri = client.getBaseTarget().getUri();
        if (uri != null) {
            endpoint = uri.toString();
        }
        return endpoint;
    }

    /**
     * Resolves the service endpoint for a known region and makes it the override; when the region
     * has no entry for SERVICE it throws IllegalArgumentException and leaves the endpoint as it
     * was, although regionId has already been updated.
     */
    @Override
    public void setRegion(Region region) {
        this.regionId = region.getRegionId();
        // Region.getEndpoint returns a Guava Optional; converting it lets the java.util Optional
        // API be used.
        Optional<String> endpoint = GuavaUtils.adaptFromGuava(region.getEndpoint(SERVICE));
        if (!endpoint.isPresent()) {
            throw new IllegalArgumentException("Endpoint for " + SERVICE +
                    " is not known in region " + region);
        }
        setEndpoint(endpoint.get());
    }

    /**
     * A null id throws NullPointerException on the lowercase call, before any state changes.
     */
    @Override
    public void setRegion(String regionId) {
        // bring region Id to lower case
        regionId = regionId.toLowerCase(Locale.ENGLISH);
        this.regionId = regionId;
        // The catch handles two cases: fromRegionId rejecting an unknown id, and setRegion(Region)
        // throwing because a known region has no endpoint for SERVICE; both fall back to the
        // formatted default endpoint.
        try {
            Region region = Region.fromRegionId(regionId);
            setRegion(region);
        }
        catch (IllegalArgumentException e) {
            LOG.info("Unknown regionId '{}', falling back to default endpoint format", regionId);
            // The endpoint is built from SERVICE and the lowercased id, so an id that the Region
            // enum does not list still gets an endpoint instead of an error.
            String endpoint = Region.formatDefaultRegionEndpoint(SERVICE, regionId);
            setEndpoint(endpoint);
        }
    }

    /**
     * Rebuilds the endpoint from the stored regionId and applies it through setEndpoint, so a
     * region should already have been set; the method locks this object, while setEndpoint
     * separately takes clientUpdate.
     */
    @Override
    public synchronized void useRealmSpecificEndpointTemplate(boolean useOfRealmSpecificEndpointTemplateEnabled) {
        setEndpoint(RealmSpecificEndpointTemplateUtils.getRealmSpecificEndpointTemplate(
                useOfRealmSpecificEndpointTemplateEnabled,
                this.regionId,
                SERVICE
        ));
    }

    /**
     * Closes only the client that is current at the time of the call.
     */
    @Override
    public void close() {
        client.close();
    }

    /**
     * Starts a delete for an alarm and returns its Future; the other operations below follow the
     * same steps, changing only the converter, the HTTP verb and the request body.
     */
    @Override
    public Future<AlarmsAlarmIdDeleteResponse> alarmsAlarmIdDelete
            (AlarmsAlarmIdDeleteRequest request,
             AsyncHandler<AlarmsAlarmIdDeleteRequest, AlarmsAlarmIdDeleteResponse> handler) {
        LOG.trace("Called async alarmsAlarmIdDelete");
        // The converter may adjust the request, and every later step works on the returned request
        // rather than the caller's.
        AlarmsAlarmIdDeleteRequest interceptedRequest =
                AlarmsAlarmIdDeleteConverter.interceptRequest(request);
        // The converter builds the invocation from the current client and the request, fixing the
        // target URI that ServiceDetails records next.
        WrappedInvocationBuilder ib =
                AlarmsAlarmIdDeleteConverter.fromRequest(client, interceptedRequest);
        // Carries the service name, operation name and final request URI into the response
        // transformer; the last field is left empty.
        ServiceDetails serviceDetails = new ServiceDetails(
                "Alarms",
                "AlarmsAlarmIdDelete",
                ib.getRequestUri().toString(),
                ""
        );
        // The transformer turns the raw JAX-RS Response into the typed response object once the
        // call completes.
        Function<Response, AlarmsAlarmIdDeleteResponse> transformer =
                AlarmsAlarmIdDeleteConverter.fromResponse(Optional.of(serviceDetails));
        AsyncHandler<AlarmsAlarmIdDeleteRequest, AlarmsAlarmIdDeleteResponse> handlerToUse =
                handler;
        // Keeping the supplier separate from its application lets the refresh wrapper below apply
        // it again for a retry after refreshing the token.
        Function<AsyncHandler<AlarmsAlarmIdDeleteRequest, AlarmsAlarmIdDeleteResponse>,
                Future<AlarmsAlarmIdDeleteResponse>> futureSupplier =
                client.deleteFutureSupplier(interceptedRequest, ib, transformer);
        // Only providers that can refresh after a not-authenticated failure get the retrying
        // wrapper; all other providers get the plain future.
        if ((Object) authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenWrapper<AlarmsAlarmIdDeleteRequest,
                    AlarmsAlarmIdDeleteResponse>(
                    (RefreshableOnNotAuthenticatedProvider) (Object) authenticationDetailsProvider,
                    handlerToUse,
                    futureSupplier
            ) {
                // The retry hook is empty, so a retry reuses the same intercepted request and
                // invocation builder without changing them.
                @Override
                protected void beforeRetryAction() {

                }
            };
        }
        // Without a refreshable provider, the future comes straight from the client and completes
        // through the caller's handler.
        return futureSupplier.apply(handlerToUse);
    }

    /**
     * Same pipeline as alarmsAlarmIdDelete, but built through getFutureSupplier, so no request
     * body is sent.
     */
    @Override
    public Future<AlarmsAlarmIdExpansionGetResponse> alarmsAlarmIdExpansionGet
            (AlarmsAlarmIdExpansionGetRequest request,
             AsyncHandler<AlarmsAlarmIdExpansionGetRequest, AlarmsAlarmIdExpansionGetResponse>
                     handler) {
        LOG.trace("Called async alarmsAlarmIdExpansionGet");
        // Its own converter decides the path and parameters for this operation.
        AlarmsAlarmIdExpansionGetRequest interceptedRequest =
                AlarmsAlarmIdExpansionGetConverter.interceptRequest(request);
        WrappedInvocationBuilder ib =
                AlarmsAlarmIdExpansionGetConverter.fromRequest(client, interceptedRequest);
        // The operation name recorded here differs per method, which lets the transformer's output
        // identify which call produced it.
        ServiceDetails serviceDetails = new ServiceDetails(
                "Alarms",
                "AlarmsAlarmIdExpansionGet",
                ib.getRequestUri().toString(),
                ""
        );
        Function<Response, AlarmsAlarmIdExpansionGetResponse> transformer =
                AlarmsAlarmIdExpansionGetConverter.fromResponse(Optional.of(serviceDetails));
        AsyncHandler<AlarmsAlarmIdExpansionGetRequest, AlarmsAlarmIdExpansionGetResponse>
                handlerToUse = handler;
        Function<AsyncHandler<AlarmsAlarmIdExpansionGetRequest, AlarmsAlarmIdExpansionGetResponse>,
                Future<AlarmsAlarmIdExpansionGetResponse>> futureSupplier =
                client.getFutureSupplier(interceptedRequest, ib, transformer);
        // The same refresh rule applies as for the delete: wrap only when the provider can
        // refresh.
        if ((Object) authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenWrapper<AlarmsAlarmIdExpansionGetRequest,
                    AlarmsAlarmIdExpansionGetResponse>(
                    (RefreshableOnNotAuthenticatedProvider) (Object) authenticationDetailsProvider,
                    handlerToUse,
                    futureSupplier
            ) {
                @Override
                protected void beforeRetryAction() {

                }
            };
        }
        return futureSupplier.apply(handlerToUse);
    }

    /**
     * A GET built the same way as alarmsAlarmIdExpansionGet, differing only in the converter and
     * the operation name.
     */
    @Override
    public Future<AlarmsAlarmIdGetResponse> alarmsAlarmIdGet
            (AlarmsAlarmIdGetRequest request,
             AsyncHandler<AlarmsAlarmIdGetRequest, AlarmsAlarmIdGetResponse> handler) {
        LOG.trace("Called async alarmsAlarmIdGet");
        AlarmsAlarmIdGetRequest interceptedRequest =
                AlarmsAlarmIdGetConverter.interceptRequest(request);
        WrappedInvocationBuilder ib =
                AlarmsAlarmIdGetConverter.fromRequest(client, interceptedRequest);
        ServiceDetails serviceDetails = new ServiceDetails(
                "Alarms",
                "AlarmsAlarmIdGet",
                ib.getRequestUri().toString(),
                ""
        );
        Function<Response, AlarmsAlarmIdGetResponse> transformer =
                AlarmsAlarmIdGetConverter.fromResponse(Optional.of(serviceDetails));
        AsyncHandler<AlarmsAlarmIdGetRequest, AlarmsAlarmIdGetResponse> handlerToUse = handler;
        Function<AsyncHandler<AlarmsAlarmIdGetRequest, AlarmsAlarmIdGetResponse>,
                Future<AlarmsAlarmIdGetResponse>> futureSupplier =
                client.getFutureSupplier(interceptedRequest, ib, transformer);
        // Wrapped like the other operations, so a not-authenticated failure can be retried with
        // refreshed credentials.
        if ((Object) authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenWrapper<AlarmsAlarmIdGetRequest, AlarmsAlarmIdGetResponse>(
                    (RefreshableOnNotAuthenticatedProvider) (Object) authenticationDetailsProvider,
                    handlerToUse,
                    futureSupplier
            ) {
                @Override
                protected void beforeRetryAction() {

                }
            };
        }
        return futureSupplier.apply(handlerToUse);
    }

    /**
     * PUT variant: unlike the GET and DELETE operations, it passes a body to the client.
     */
    @Override
    public Future<AlarmsAlarmIdPutResponse> alarmsAlarmIdPut
            (AlarmsAlarmIdPutRequest request,
             AsyncHandler<AlarmsAlarmIdPutRequest, AlarmsAlarmIdPutResponse> handler) {
        LOG.trace("Called async alarmsAlarmIdPut");
        AlarmsAlarmIdPutRequest interceptedRequest =
                AlarmsAlarmIdPutConverter.interceptRequest(request);
        WrappedInvocationBuilder ib =
                AlarmsAlarmIdPutConverter.fromRequest(client, interceptedRequest);
        ServiceDetails serviceDetails = new ServiceDetails(
                "Alarms",
                "AlarmsAlarmIdPut",
                ib.getRequestUri().toString(),
                ""
        );
        Function<Response, AlarmsAlarmIdPutResponse> transformer =
                AlarmsAlarmIdPutConverter.fromResponse(Optional.of(serviceDetails));
        AsyncHandler<AlarmsAlarmIdPutRequest, AlarmsAlarmIdPutResponse> handlerToUse = handler;
        // The body comes from getCreateUpdateAlarmRequest, the same accessor alarmsPost uses; the
        // invocation builder only carries the URI and headers.
        Function<AsyncHandler<AlarmsAlarmIdPutRequest, AlarmsAlarmIdPutResponse>,
                Future<AlarmsAlarmIdPutResponse>> futureSupplier =
                client.putFutureSupplier(interceptedRequest,
                        interceptedRequest.getCreateUpdateAlarmRequest(),
                        ib,
                        transformer);
        // Retrying a PUT resubmits the same body object through the same supplier.
        if ((Object) authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenWrapper<AlarmsAlarmIdPutRequest, AlarmsAlarmIdPutResponse>(
                    (RefreshableOnNotAuthenticatedProvider) (Object) authenticationDetailsProvider,
                    handlerToUse,
                    futureSupplier
            ) {
                @Override
                protected void beforeRetryAction() {

                }
            };
        }
        return futureSupplier.apply(handlerToUse);
    }

    /**
     * Another GET with no body; any listing or filter parameters are placed on the invocation
     * builder by the converter.
     */
    @Override
    public Future<AlarmsGetResponse> alarmsGet
            (AlarmsGetRequest request,
             AsyncHandler<AlarmsGetRequest, AlarmsGetResponse> handler) {
        LOG.trace("Called async alarmsGet");
        AlarmsGetRequest interceptedRequest =
                AlarmsGetConverter.interceptRequest(request);
        WrappedInvocationBuilder ib =
                AlarmsGetConverter.fromRequest(client, interceptedRequest);
        ServiceDetails serviceDetails = new ServiceDetails(
                "Alarms",
                "AlarmsGet",
                ib.getRequestUri().toString(),
                ""
        );
        Function<Response, AlarmsGetResponse> transformer =
                AlarmsGetConverter.fromResponse(Optional.of(serviceDetails));
        AsyncHandler<AlarmsGetRequest, AlarmsGetResponse> handlerToUse = handler;
        // The supplier comes from getFutureSupplier, as for the other body-less reads.
        Function<AsyncHandler<AlarmsGetRequest, AlarmsGetResponse>, Future<AlarmsGetResponse>>
                futureSupplier =
                client.getFutureSupplier(interceptedRequest, ib, transformer);
        if ((Object) authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenWrapper<AlarmsGetRequest, AlarmsGetResponse>(
                    (RefreshableOnNotAuthenticatedProvider) (Object) authenticationDetailsProvider,
                    handlerToUse,
                    futureSupplier
            ) {
                @Override
                protected void beforeRetryAction() {

                }
            };
        }
        return futureSupplier.apply(handlerToUse);
    }

    /**
     * GET built from its own converter.
     */
    @Override
    public Future<AlarmsManagedByManagerNameGetResponse> alarmsManagedByManagerNameGet
            (AlarmsManagedByManagerNameGetRequest request,
             AsyncHandler<AlarmsManagedByManagerNameGetRequest, AlarmsManagedByManagerNameGetResponse>
                     handler) {
        LOG.trace("Called async alarmsManagedByManagerNameGet");
        AlarmsManagedByManagerNameGetRequest interceptedRequest =
                AlarmsManagedByManagerNameGetConverter.interceptRequest(request);
        WrappedInvocationBuilder ib =
                AlarmsManagedByManagerNameGetConverter.fromRequest(client, interceptedRequest);
        ServiceDetails serviceDetails = new ServiceDetails(
                "Alarms",
                "AlarmsManagedByManagerNameGet",
                ib.getRequestUri().toString(),
                ""
        );
        Function<Response, AlarmsManagedByManagerNameGetResponse> transformer =
                AlarmsManagedByManagerNameGetConverter.fromResponse(Optional.of(serviceDetails));
        AsyncHandler<AlarmsManagedByManagerNameGetRequest, AlarmsManagedByManagerNameGetResponse>
                handlerToUse = handler;
        // Uses getFutureSupplier like the other reads; only the converter and the operation name
        // distinguish it.
        Function<AsyncHandler<AlarmsManagedByManagerNameGetRequest, AlarmsManagedByManagerNameGetResponse>,
                Future<AlarmsManagedByManagerNameGetResponse>> futureSupplier =
                client.getFutureSupplier(interceptedRequest, ib, transformer);
        if ((Object) authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenWrapper<AlarmsManagedByManagerNameGetRequest,
                    AlarmsManagedByManagerNameGetResponse>(
                    (RefreshableOnNotAuthenticatedProvider) (Object) authenticationDetailsProvider,
                    handlerToUse,
                    futureSupplier
            ) {
                @Override
                protected void beforeRetryAction() {

                }
            };
        }
        return futureSupplier.apply(handlerToUse);
    }

    /**
     * POST variant that sends getCreateUpdateAlarmRequest as the body, the same payload type as
     * alarmsAlarmIdPut but through postFutureSupplier.
     */
    @Override
    public Future<AlarmsPostResponse> alarmsPost
            (AlarmsPostRequest request,
             AsyncHandler<AlarmsPostRequest, AlarmsPostResponse> handler) {
        LOG.trace("Called async alarmsPost");
        AlarmsPostRequest interceptedRequest =
                AlarmsPostConverter.interceptRequest(request);
        WrappedInvocationBuilder ib =
                AlarmsPostConverter.fromRequest(client, interceptedRequest);
        ServiceDetails serviceDetails = new ServiceDetails(
                "Alarms",
                "AlarmsPost",
                ib.getRequestUri().toString(),
                ""
        );
        Function<Response, AlarmsPostResponse> transformer =
                AlarmsPostConverter.fromResponse(Optional.of(serviceDetails));
        AsyncHandler<AlarmsPostRequest, AlarmsPostResponse> handlerToUse = handler;
        // The POST supplier takes the body separately from the invocation builder, just as the PUT
        // supplier does.
        Function<AsyncHandler<AlarmsPostRequest, AlarmsPostResponse>,
                Future<AlarmsPostResponse>> futureSupplier =
                client.postFutureSupplier(interceptedRequest,
                        interceptedRequest.getCreateUpdateAlarmRequest(),
                        ib,
                        transformer);
        if ((Object) authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenWrapper<AlarmsPostRequest, AlarmsPostResponse>(
                    (RefreshableOnNotAuthenticatedProvider) (Object) authenticationDetailsProvider,
                    handlerToUse,
                    futureSupplier
            ) {
                @Override
                protected void beforeRetryAction() {

                }
            };
        }
        return futureSupplier.apply(handlerToUse);
    }

    /**
     * GET built from its own converter; any search criteria reach the service only through the URI
     * and headers that the converter builds.
     */
    @Override
    public Future<AlarmsSearchGetResponse> alarmsSearchGet
            (AlarmsSearchGetRequest request,
             AsyncHandler<AlarmsSearchGetRequest, AlarmsSearchGetResponse> handler) {
        LOG.trace("Called async alarmsSearchGet");
        AlarmsSearchGetRequest interceptedRequest =
                AlarmsSearchGetConverter.interceptRequest(request);
        WrappedInvocationBuilder ib =
                AlarmsSearchGetConverter.fromRequest(client, interceptedRequest);
        ServiceDetails serviceDetails = new ServiceDetails(
                "Alarms",
                "AlarmsSearchGet",
                ib.getRequestUri().toString(),
                ""
        );
        Function<Response, AlarmsSearchGetResponse> transformer =
                AlarmsSearchGetConverter.fromResponse(Optional.of(serviceDetails));
        // The caller's handler is passed on unchanged, as in the other operations.
        AsyncHandler<AlarmsSearchGetRequest, AlarmsSearchGetResponse> handlerToUse = handler;
        Function<AsyncHandler<AlarmsSearchGetRequest, AlarmsSearchGetResponse>,
                Future<AlarmsSearchGetResponse>> futureSupplier =
                client.getFutureSupplier(interceptedRequest, ib, transformer);
        if ((Object) authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenWrapper<AlarmsSearchGetRequest, AlarmsSearchGetResponse>(
                    (RefreshableOnNotAuthenticatedProvider) (Object) authenticationDetailsProvider,
                    handlerToUse,
                    futureSupplier
            ) {
                @Override
                protected void beforeRetryAction() {

                }
            };
        }
        return futureSupplier.apply(handlerToUse);
    }

    /**
     * POST variant whose body is getAlarmEvaluationRequest rather than the alarm create or update
     * payload used by alarmsPost.
     */
    @Override
    public Future<AlarmsTestEvaluationPostResponse> alarmsTestEvaluationPost
            (AlarmsTestEvaluationPostRequest request,
             AsyncHandler<AlarmsTestEvaluationPostRequest, AlarmsTestEvaluationPostResponse> handler) {
        LOG.trace("Called async alarmsTestEvaluationPost");
        AlarmsTestEvaluationPostRequest interceptedRequest =
                AlarmsTestEvaluationPostConverter.interceptRequest(request);
        WrappedInvocationBuilder ib =
                AlarmsTestEvaluationPostConverter.fromRequest(client, interceptedRequest);
        ServiceDetails serviceDetails = new ServiceDetails(
                "Alarms",
                "AlarmsTestEvaluationPost",
                ib.getRequestUri().toString(),
                ""
        );
        Function<Response, AlarmsTestEvaluationPostResponse> transformer =
                AlarmsTestEvaluationPostConverter.fromResponse(Optional.of(serviceDetails));
        AsyncHandler<AlarmsTestEvaluationPostRequest, AlarmsTestEvaluationPostResponse>
                handlerToUse = handler;
        // The evaluation payload is passed as the POST body, while the converter supplies only the
        // target and headers.
        Function<AsyncHandler<AlarmsTestEvaluationPostRequest, AlarmsTestEvaluationPostResponse>,
                Future<AlarmsTestEvaluationPostResponse>> futureSupplier =
                client.postFutureSupplier(interceptedRequest,
                        interceptedRequest.getAlarmEvaluationRequest(),
                        ib,
                        transformer);
        // Same refresh rule as every other operation: wrap only when the provider can refresh
        // after a not-authenticated failure.
        if ((Object) authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            return new RefreshAuthTokenWrapper<AlarmsTestEvaluationPostRequest,
                    AlarmsTestEvaluationPostResponse>(
                    (RefreshableOnNotAuthenticatedProvider) (Object) authenticationDetailsProvider,
                    handlerToUse,
                    futureSupplier
            ) {
                @Override
                protected void beforeRetryAction() {

                }
            };
        }
        return futureSupplier.apply(handlerToUse);
    }
}
