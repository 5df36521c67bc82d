package com.oracle.pic.rhino.client.ims;

import com.google.common.base.Function;
import com.google.common.base.Optional;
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
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.RestClientFactory;
import com.oracle.bmc.http.internal.RestClientFactoryBuilder;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.signing.RequestSigner;
import com.oracle.bmc.http.signing.RequestSignerFactory;
import com.oracle.bmc.http.signing.SigningStrategy;
import com.oracle.bmc.http.signing.internal.DefaultRequestSignerFactory;
import com.oracle.bmc.model.BmcException;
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

import javax.ws.rs.core.Response;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The service client for the Deployment service.
 */
public class DeploymentClient implements Deployment {
    private static final Logger LOG = LoggerFactory.getLogger(DeploymentClient.class);

    /**
     * Identifies this service both to the request signers and to region lookup in
     * setRegion(Region), which resolves the endpoint for exactly this service.
     */
    public static final Service SERVICE = Services.create("DEPLOYMENT", "datatransferservice");

    /**
     * This counts total calls, not extra tries. With 2, a request is sent at most twice, so a 401
     * that persists after one credential refresh reaches the caller.
     */
    private static final int MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS = 2;

    private final RestClient client;
    /**
     * Kept so that a 401 can trigger a credential refresh when the provider supports it.
     */
    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;

    /**
     * Creates a new service client with <code>null</code> configuration.
     *
     * This is the same as {@link DeploymentClient#DeploymentClient(BasicAuthenticationDetailsProvider, com.oracle.bmc.ClientConfiguration)}
     * with <code>null</code> configuration.
     *
     * @param authenticationDetailsProvider The authentication details provider, which will be used to
     *         authenticate requests.
     */
    public DeploymentClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        this(authenticationDetailsProvider, null);
    }

    /**
     * Creates a new service client. The configuration of the returned client is then customized using the
     * {@link ClientConfiguration} object.
     *
     * @param authenticationDetailsProvider The authentication details provider, which will be used to
     *         authenticate requests.
     * @param configuration The client configuration. See {@link ClientConfiguration}.
     */
    public DeploymentClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration) {
        this(authenticationDetailsProvider, configuration, null);
    }

    /**
     * Creates a new service client. The configuration of the returned client is then customized using the
     * {@link ClientConfiguration} object.
     *
     * <p>It is possible to customize the low-level communication layer using
     *   {@link ClientConfigurator}.
     *
     * @param authenticationDetailsProvider The authentication details provider, which will be used to
     *         authenticate requests.
     * @param configuration The client configuration. See {@link ClientConfiguration}.
     * @param clientConfigurator The client configurator to use.
     */
    public DeploymentClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration, ClientConfigurator clientConfigurator) {
        // When no factory is given, the default signer uses the STANDARD signing strategy.
        this(authenticationDetailsProvider, configuration, clientConfigurator, new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    /**
     * Creates a new service client. The configuration of the returned client is then customized using the
     * {@link ClientConfiguration} object.
     *
     * <p>It is possible to customize the low-level communication layer using
     *   {@link ClientConfigurator}.
     *
     * @param authenticationDetailsProvider The authentication details provider, which will be used to
     *         authenticate requests.
     * @param configuration The client configuration. See {@link ClientConfiguration}.
     * @param clientConfigurator The client configurator to use.
     * @param defaultRequestSignerFactory The signer factory to create SERVICE request signers.
     */
    public DeploymentClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration, ClientConfigurator clientConfigurator, RequestSignerFactory defaultRequestSignerFactory) {
        // An empty list is passed, not null, so no extra configurators are applied.
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory, new ArrayList<>());
    }

    /**
     * Creates a new service client.The configuration of the returned client is then customized using the
     * {@link ClientConfiguration} object.
     *
     * <p>It is possible to customize the low-level communication layer using
     *   {@link ClientConfigurator}.
     *
     * @param authenticationDetailsProvider The authentication details provider, which will be used to
     *         authenticate requests.
     * @param configuration The client configuration. See {@link ClientConfiguration}.
     * @param clientConfigurator The client configurator to use.
     * @param defaultRequestSignerFactory The signer factory to create SERVICE request signers.
     * @param additionalClientConfigurators Any additional client configuators to use.
     */
    public DeploymentClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration, ClientConfigurator clientConfigurator, RequestSignerFactory defaultRequestSignerFactory, List<ClientConfigurator> additionalClientConfigurators) {
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory, additionalClientConfigurators, null);
    }

    /**
     * Creates a new service client.The configuration of the returned client is then customized using the
     * {@link ClientConfiguration} object.
     *
     * <p>It is possible to customize the low-level communication layer using
     *   {@link ClientConfigurator}.
     *
     * @param authenticationDetailsProvider The authentication details provider, which will be used to
     *         authenticate requests.
     * @param configuration The client configuration. See {@link ClientConfiguration}.
     * @param clientConfigurator The client configurator to use.
     * @param defaultRequestSignerFactory The signer factory to create SERVICE request signers.
     * @param additionalClientConfigurators Any additional client configuators to use.
     * @param endpoint The endpoint to use.
     */
    public DeploymentClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration, ClientConfigurator clientConfigurator, RequestSignerFactory defaultRequestSignerFactory, List<ClientConfigurator> additionalClientConfigurators, String endpoint) {
        // The per-strategy signer factories come from the library defaults. They are used only
        // when the provider is a BasicAuthenticationDetailsProvider.
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory, DefaultRequestSignerFactory.createDefaultRequestSignerFactories(), additionalClientConfigurators, endpoint);
    }

    /**
     * Creates a new service client.The configuration of the returned client is then customized using the
     * {@link ClientConfiguration} object.
     *
     * <p>It is possible to customize the low-level communication layer using
     *   {@link ClientConfigurator}.
     *
     * @param authenticationDetailsProvider The authentication details provider, which will be used to
     *         authenticate requests.
     * @param configuration The client configuration. See {@link ClientConfiguration}.
     * @param clientConfigurator The client configurator to use.
     * @param defaultRequestSignerFactory The signer factory to create SERVICE request signers.
     * @param signingStrategyRequestSignerFactories The signer factories to use with this client, one per
     *                                              signing strategy.
     * @param additionalClientConfigurators Any additional client configuators to use.
     * @param endpoint The endpoint to use.
     */
    public DeploymentClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                                         ClientConfiguration configuration,
                                         ClientConfigurator clientConfigurator,
                                         RequestSignerFactory defaultRequestSignerFactory,
                                         Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
                                         List<ClientConfigurator> additionalClientConfigurators,
                                         String endpoint) {
        this.authenticationDetailsProvider = authenticationDetailsProvider;
        final RestClientFactory restClientFactory = RestClientFactoryBuilder.builder()
                .clientConfigurator(clientConfigurator)
                .additionalClientConfigurators(additionalClientConfigurators)
                .build();
        // The default signer is created for every provider type, unlike the per-strategy signers
        // below.
        final RequestSigner defaultRequestSigner =
                defaultRequestSignerFactory.createRequestSigner(SERVICE, this.authenticationDetailsProvider);
        final Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();
        // For any other provider type the map stays empty and only the default signer is
        // available. The factory map must hold an entry for every SigningStrategy value; a missing
        // entry makes get(s) return null and construction fails with a NullPointerException.
        if (this.authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            // one request signer per signing strategy
            for (SigningStrategy s: SigningStrategy.values()) {
                requestSigners.put(s, signingStrategyRequestSignerFactories.get(s)
                        .createRequestSigner(SERVICE, authenticationDetailsProvider));
            }
        }
        client = restClientFactory.create(defaultRequestSigner, requestSigners, configuration);

        // The provider's region is applied first and an explicit endpoint afterwards, so the
        // endpoint wins when both are set. If the service has no endpoint in that region,
        // setRegion throws IllegalArgumentException before the endpoint argument is considered.
        if (this.authenticationDetailsProvider instanceof RegionProvider) {
            RegionProvider provider = (RegionProvider) this.authenticationDetailsProvider;
            if (provider.getRegion() != null) {
                setRegion(provider.getRegion());
                if (endpoint != null) {
                    LOG.info("Authentication details provider configured for region '{}', but endpoint specifically set to '{}'. Using endpoint setting instead of region.", provider.getRegion(), endpoint);
                }
            }
        }

        // Applied last so that it replaces any endpoint derived from the provider's region.
        if (endpoint != null) {
            setEndpoint(endpoint);
        }
    }

    /**
     * Creates a new builder for the Deployment service, with endpoint inferred from
     * the region.
     */
    public static DeploymentClient.Builder builder() {
        return new DeploymentClient.Builder(SERVICE);
    }

    /**
     * Set the endpoint to call (ex, https://www.example.com).
     * @param endpoint The endpoint to call for this service
     */
    @Override
    public void setEndpoint(String endpoint) {
        LOG.info("Setting endpoint to {}", endpoint);
        client.setEndpoint(endpoint);
    }

    /**
     * Sets the region to call (ex, Region.US_PHOENIX_1).
     * <p>
     * Note, this will call {@link #setEndpoint(String)} after resolving the endpoint.
     * If the service is not available in this region, however, an IllegalArgumentException
     * will be raised.
     *
     * @param region The region of the service.
     */
    @Override
    public void setRegion(Region region) {
        // throws IAE if not known in this region
        Optional<String> endpoint = region.getEndpoint(SERVICE);
        if (endpoint.isPresent()) {
            setEndpoint(endpoint.get());
        } else {
            throw new IllegalArgumentException("Endpoint for " + SERVICE + " is not known in region " + region);
        }
    }

    /**
     * Sets the region to call (ex, 'us-phoenix-1').
     * <p>
     * Note, this will first try to map the region ID to a known Region and call {@link
     * #setRegion(Region)}.
     * <p>
     * If no known Region could be determined, it will create an endpoint based on the
     * default endpoint format (Region.formatDefaultRegionEndpoint(Service, String) and
     * then call {@link #setEndpoint(String)}.
     *
     * @param regionId The public region ID.
     */
    @Override
    public void setRegion(String regionId) {
        // Lower-cased with a fixed locale so the result does not depend on the JVM default locale.
        // For example, 'US-PHOENIX-1' becomes 'us-phoenix-1' even under a Turkish locale. A null
        // regionId fails here with a NullPointerException.
        regionId = regionId.toLowerCase(Locale.ENGLISH);
        try {
            // try to convert to a known region first
            final Region region = Region.fromRegionId(regionId);
            setRegion(region);
        } catch (final IllegalArgumentException e) {
            // fallback to creating the endpoint directly from realm template and region ID
            LOG.info("Unknown regionId '{}', falling back to default endpoint format", regionId);
            // An unknown ID still produces an endpoint from the default format, so a misspelled
            // region is reported only in the log.
            String endpoint = Region.formatDefaultRegionEndpoint(SERVICE, regionId);
            setEndpoint(endpoint);
        }
    }

    @Override
    public void close() {
        client.close();
    }

    @Override
    public CreateDeploymentRecordResponse createDeploymentRecord(CreateDeploymentRecordRequest request) {
        LOG.trace("Called createDeploymentRecord");
        request = CreateDeploymentRecordConverter.interceptRequest(request);
        // The invocation builder and the transformer are built once and reused for every attempt.
        final WrappedInvocationBuilder ib = CreateDeploymentRecordConverter.fromRequest(client, request);
        Function<Response, CreateDeploymentRecordResponse> transformer = CreateDeploymentRecordConverter.fromResponse();
        int attempts = 0;
        // The loop exits only by returning a converted response or by throwing. Each BmcException
        // either ends it or leads to one more identical call after a credential refresh.
        do {
            try {
                // The deployment body is supplied here, at send time. The converter only checked
                // that it is non-null.
                final Response response = client.post(ib, request.getDeployment(), request);
                return transformer.apply(response);
            } catch (final BmcException e) {
                // Pre-increment means the first failure makes attempts 1 and may retry, while the
                // second makes it 2 and is rethrown. The limit is tested first, so the final
                // failure never triggers a credential refresh.
                if (++attempts >= MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS
                        || !canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    throw e;
                }
            }
        } while (true);
    }

    @Override
    public GetDeploymentRecordResponse getDeploymentRecord(GetDeploymentRecordRequest request) {
        LOG.trace("Called getDeploymentRecord");
        request = GetDeploymentRecordConverter.interceptRequest(request);
        final WrappedInvocationBuilder ib = GetDeploymentRecordConverter.fromRequest(client, request);
        Function<Response, GetDeploymentRecordResponse> transformer = GetDeploymentRecordConverter.fromResponse();
        int attempts = 0;
        do {
            try {
                // Same retry rule as createDeploymentRecord: at most two calls, and a retry only
                // after a 401 with a refreshable provider.
                final Response response = client.get(ib, request);
                return transformer.apply(response);
            } catch (final BmcException e) {
                if (++attempts >= MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS
                        || !canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    throw e;
                }
            }
        } while (true);
    }

    @Override
    public ListDeploymentRecordsResponse listDeploymentRecords(ListDeploymentRecordsRequest request) {
        LOG.trace("Called listDeploymentRecords");
        request = ListDeploymentRecordsConverter.interceptRequest(request);
        final WrappedInvocationBuilder ib = ListDeploymentRecordsConverter.fromRequest(client, request);
        Function<Response, ListDeploymentRecordsResponse> transformer = ListDeploymentRecordsConverter.fromResponse();
        int attempts = 0;
        do {
            try {
                // Same retry rule as createDeploymentRecord: at most two calls, and a retry only
                // after a 401 with a refreshable provider.
                final Response response = client.get(ib, request);
                return transformer.apply(response);
            } catch (final BmcException e) {
                if (++attempts >= MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS
                        || !canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    throw e;
                }
            }
        } while (true);
    }

    /**
     * Returns true only for HTTP 401 with a refreshable provider, and refreshes the credentials as
     * a side effect. Call it only where a retry will follow. Any other status or provider type
     * returns false without touching credentials.
     */
    private boolean canRetryRequestIfRefreshableAuthTokenUsed(final BmcException e) {
        if (e.getStatusCode() == 401
                && this.authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            final RefreshableOnNotAuthenticatedProvider<?> refreshableProvider
                    = (RefreshableOnNotAuthenticatedProvider<?>) this.authenticationDetailsProvider;
            // refresh the credentials before the request is retried
            refreshableProvider.refresh();
            return true;
        }
        return false;
    }

    /* package private (visible for testing) */
    RestClient getClient() {
        return client;
    }

    /**
     * Builds a client from the regional builder's collected settings. Region and endpoint are then
     * applied in the constructor's order, with an explicit endpoint taking precedence.
     */
    public static class Builder extends RegionalClientBuilder<Builder, DeploymentClient> {
        private Builder(Service service) {
            super(service);
            // The default signer factory uses the STANDARD strategy, matching the shorter public
            // constructors.
            requestSignerFactory = new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
       }

        /**
         * Allows the final construction of the client from the builder, with an
         * authentication provider.
         *
         * @param authenticationDetailsProvider
         * The authentication provider
         * @return A constructed client
         */
        @Override
        public DeploymentClient build(@NonNull AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            // A null provider fails here, before any signer or HTTP client is created.
            if (authenticationDetailsProvider == null) {
                throw new NullPointerException("authenticationDetailsProvider");
            }
            return new DeploymentClient(authenticationDetailsProvider, configuration, clientConfigurator, requestSignerFactory, signingStrategyRequestSignerFactories, additionalClientConfigurators, endpoint);
        }
    }
}
