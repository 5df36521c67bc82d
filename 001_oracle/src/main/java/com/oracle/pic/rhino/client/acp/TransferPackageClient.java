package com.oracle.pic.rhino.client.acp;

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
import com.oracle.pic.rhino.client.acp.internal.http.GetPackageTransferProgressMetricsConverter;
import com.oracle.pic.rhino.client.acp.internal.http.GetTransferPackageConverter;
import com.oracle.pic.rhino.client.acp.internal.http.ListEncryptionPassphrasesConverter;
import com.oracle.pic.rhino.client.acp.internal.http.ListTransferPackagesConverter;
import com.oracle.pic.rhino.client.acp.internal.http.ShowTransferPackageConverter;
import com.oracle.pic.rhino.client.acp.internal.http.UpdateTransferPackageConverter;
import com.oracle.pic.rhino.client.acp.requests.GetPackageTransferProgressMetricsRequest;
import com.oracle.pic.rhino.client.acp.requests.GetTransferPackageRequest;
import com.oracle.pic.rhino.client.acp.requests.ListEncryptionPassphrasesRequest;
import com.oracle.pic.rhino.client.acp.requests.ListTransferPackagesRequest;
import com.oracle.pic.rhino.client.acp.requests.ShowTransferPackageRequest;
import com.oracle.pic.rhino.client.acp.requests.UpdateTransferPackageRequest;
import com.oracle.pic.rhino.client.acp.responses.GetPackageTransferProgressMetricsResponse;
import com.oracle.pic.rhino.client.acp.responses.GetTransferPackageResponse;
import com.oracle.pic.rhino.client.acp.responses.ListEncryptionPassphrasesResponse;
import com.oracle.pic.rhino.client.acp.responses.ListTransferPackagesResponse;
import com.oracle.pic.rhino.client.acp.responses.ShowTransferPackageResponse;
import com.oracle.pic.rhino.client.acp.responses.UpdateTransferPackageResponse;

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
 * Service to maintain Transfer Packages.
 */
public class TransferPackageClient implements TransferPackage {
    private static final Logger LOG = LoggerFactory.getLogger(TransferPackageClient.class);

    /**
     * Service instance for TransferPackage.
     */
    @SuppressWarnings("WeakerAccess")
    public static final Service SERVICE = Services.create("TRANSFERPACKAGE", "datatransferservice");

    private final RestClient client;

    /**
     * Kept so that a 401 can trigger a refresh of this same provider before retrying.
     */
    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;

    // in some scenarios, clients may have to try and renew necessary tokens to retry the request.
    // this puts a cap on the max. number of retries before we give up and propagate the status code.
    private static final int MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS = 2;

    /**
     * Construct a client using all default settings for discovering the service endpoint and
     * region to communicate with.
     * @param authenticationDetailsProvider the authentication details used to sign requests
     */
    @SuppressWarnings("WeakerAccess")
    public TransferPackageClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        // Each shorter constructor fills in one more default and delegates. In order these are a
        // null configuration, a null configurator, a STANDARD signer factory, an empty
        // configurator list, a null endpoint and the default per-strategy factories.
        this(authenticationDetailsProvider, null);
    }

    /**
     * Construct a client using all default settings for discovering the service endpoint and
     * region to communicate with, but providing a non-default ClientConfiguration.
     *
     * @param authenticationDetailsProvider the authentication details used to sign requests
     * @param configuration the client configuration
     */
    @SuppressWarnings("WeakerAccess")
    public TransferPackageClient(
            BasicAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration) {
        this(authenticationDetailsProvider, configuration, null);
    }

    /**
     * Construct a client using all default settings for discovering the service endpoint and
     * region to communicate with, but providing a non-default ClientConfiguration and a Client Configurator.
     * @param authenticationDetailsProvider the authentication details used to sign requests
     * @param configuration the client configuration
     * @param clientConfigurator the client configurator
     */
    @SuppressWarnings("WeakerAccess")
    public TransferPackageClient(
            BasicAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator) {
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    /**
     * Construct a client using all default settings for discovering the service endpoint and
     * region to communicate with, but providing a non-default ClientConfiguration, Client Configurator, and
     * RequestSignerFactory.
     * @param authenticationDetailsProvider the authentication details used to sign requests
     * @param configuration the client configuration
     * @param clientConfigurator the client configurator
     * @param defaultRequestSignerFactory the request signer factory
     */
    @SuppressWarnings("WeakerAccess")
    public TransferPackageClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory) {
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                defaultRequestSignerFactory,
                new ArrayList<ClientConfigurator>());
    }

    /**
     * Construct a client using all default settings for discovering the service endpoint and
     * region to communicate with, but providing a non-default ClientConfiguration, Client Configurator, and
     * RequestSignerFactory.
     * @param authenticationDetailsProvider the authentication details used to sign requests
     * @param configuration the client configuration
     * @param clientConfigurator the client configurator
     * @param defaultRequestSignerFactory the request signer factory
     * @param additionalClientConfigurators the additional client configurators to run (e.g. for retries, debug logging, etc.)
     */
    @SuppressWarnings("WeakerAccess")
    public TransferPackageClient(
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
     * Construct a client using all default settings for discovering the service endpoint and
     * region to communicate with, but providing a non-default ClientConfiguration, Client Configurator, and
     * RequestSignerFactory.
     * @param authenticationDetailsProvider the authentication details used to sign requests
     * @param configuration the client configuration
     * @param clientConfigurator the client configurator
     * @param defaultRequestSignerFactory the request signer factory
     * @param additionalClientConfigurators the additional client configurators to run (e.g. for retries, debug logging, etc.)
     * @param endpoint the client endpoint
     */
    @SuppressWarnings("WeakerAccess")
    public TransferPackageClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint) {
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
     * Construct a client using all default settings for discovering the service endpoint and
     * region to communicate with, but providing a non-default ClientConfiguration, Client Configurator, and
     * RequestSignerFactory.
     * @param authenticationDetailsProvider the authentication details used to sign requests
     * @param configuration the client configuration
     * @param clientConfigurator the client configurator
     * @param defaultRequestSignerFactory the request signer factory
     * @param signingStrategyRequestSignerFactories the signing strategies
     * @param additionalClientConfigurators the additional client configurators to run (e.g. for retries, debug logging, etc.)
     * @param endpoint the client endpoint
     */
    public TransferPackageClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint) {
        this.authenticationDetailsProvider = authenticationDetailsProvider;
        RestClientFactory restClientFactory = RestClientFactoryBuilder.builder()
                .clientConfigurator(clientConfigurator)
                .additionalClientConfigurators(additionalClientConfigurators)
                .build();

        // Created for every provider type, whereas the per-strategy signers below are built only
        // for a BasicAuthenticationDetailsProvider.
        RequestSigner defaultRequestSigner = defaultRequestSignerFactory.createRequestSigner(
                SERVICE, this.authenticationDetailsProvider);

        // Stays empty unless the provider is a BasicAuthenticationDetailsProvider, in which case
        // only the default signer is passed on.
        Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();

        // this client supports all signing strategies
        if (this.authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            // The factories map must hold an entry for every SigningStrategy value. If one is
            // missing, get returns null and construction fails with NullPointerException.
            for (SigningStrategy s : SigningStrategy.values()) {
                requestSigners.put(
                        s,
                        signingStrategyRequestSignerFactories.get(s)
                                .createRequestSigner(SERVICE, authenticationDetailsProvider));
            }
        }

        // The rest client must exist before the region and endpoint steps below, because setRegion
        // and setEndpoint write into it.
        this.client = restClientFactory.create(defaultRequestSigner, requestSigners, configuration);

        // try to set the endpoint from the region instance first, so that it can be overridden
        // below if the endpoint is explicitly specified
        if (this.authenticationDetailsProvider instanceof RegionProvider) {
            RegionProvider provider = (RegionProvider) this.authenticationDetailsProvider;
            // A provider whose region is null leaves the endpoint unset unless an explicit
            // endpoint is passed.
            if (provider.getRegion() != null) {
                setRegion(provider.getRegion());

                // Only logs the conflict; the override itself happens in the next block.
                if (endpoint != null) {
                    LOG.info("Authentication details provider configured for region '{}', but endpoint specifically "
                            + "set to '{}'. Using endpoint setting instead of region.", provider.getRegion(), endpoint);
                }
            }
        }

        // Runs after the region step so that an explicit endpoint always wins over the one derived
        // from the provider's region.
        if (endpoint != null) {
            setEndpoint(endpoint);
        }
    }

    /**
     * @return a TransferPackageClient.Builder that will build the client
     */
    public static Builder builder() {
        return new Builder(SERVICE);
    }

    @Override
    public void setEndpoint(String endpoint) {
        LOG.info("Setting endpoint to {}", endpoint);
        this.client.setEndpoint(endpoint);
    }

    @Override
    public void setRegion(Region region) {
        // The lookup is keyed by this client's SERVICE, so a region known to the SDK can still
        // lack an endpoint for it.
        Optional<String> endpoint = region.getEndpoint(TransferPackageClient.SERVICE);
        if (endpoint.isPresent()) {
            this.setEndpoint(endpoint.get());
        } else {
            // The Region overload fails here, while the String overload catches this and builds a
            // default endpoint instead.
            throw new IllegalArgumentException(
                "Endpoint for " + TransferPackageClient.SERVICE + " is not known in region " + region
            );
        }
    }

    @Override
    public void setRegion(String regionId) {
        // Locale.ENGLISH keeps the lowercasing independent of the default locale; under a Turkish
        // locale, for example, "I" would become a dotless i. A null regionId throws
        // NullPointerException here.
        regionId = regionId.toLowerCase(Locale.ENGLISH);
        // The catch below covers two cases: an id that Region.fromRegionId rejects, and a known
        // region with no endpoint for this service, since setRegion(Region) throws the same
        // exception type. Both fall back to the default endpoint format.
        try {
            Region region = Region.fromRegionId(regionId);
            setRegion(region);
        } catch (IllegalArgumentException e) {
            // The regionId logged here is already lowercased.
            LOG.info("Unknown regionId '{}', falling back to default endpoint format", regionId);
            // Used both for unknown ids and for known regions without an endpoint for this
            // service.
            String endpoint = Region.formatDefaultRegionEndpoint(TransferPackageClient.SERVICE, regionId);
            setEndpoint(endpoint);
        }

    }

    @Override
    public void close() {
        // Closes the rest client; the client is not reopened by anything shown, so further calls
        // after this depend on the rest client's own behaviour.
        client.close();
    }

    @Override
    public GetPackageTransferProgressMetricsResponse getPackageTransferProgressMetrics(GetPackageTransferProgressMetricsRequest request) {
        LOG.trace("Called getPackageTransferProgressMetrics");
        request = GetPackageTransferProgressMetricsConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = GetPackageTransferProgressMetricsConverter.fromRequest(client, request);
        Function<Response, GetPackageTransferProgressMetricsResponse> transformer =
                GetPackageTransferProgressMetricsConverter.fromResponse();

        // Counts failed calls, not retries. The same invocation builder and request are reused for
        // every attempt, so nothing is rebuilt between tries.
        int attempts = 0;
        while (true) {
            try {
                Response response = client.get(ib, request);
                return transformer.apply(response);
            } catch (BmcException e) {
                // With the cap at 2, the call is sent at most twice. The first BmcException raises
                // attempts to 1 and may retry; the second raises it to 2 and is always thrown. Any
                // status other than 401, or a provider that cannot refresh, is rethrown on the
                // first failure.
                if (++attempts >= MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS ||
                        !canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    throw e;
                }
            }
        }
    }

    @Override
    public GetTransferPackageResponse getTransferPackage(GetTransferPackageRequest request) {
        LOG.trace("Called getTransferPackage");
        request = GetTransferPackageConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = GetTransferPackageConverter.fromRequest(client, request);
        Function<Response, GetTransferPackageResponse> transformer =
                GetTransferPackageConverter.fromResponse();

        // Same loop as getPackageTransferProgressMetrics: one retry, and only after a 401 with a
        // refreshable provider.
        int attempts = 0;
        while (true) {
            try {
                Response response = client.get(ib, request);
                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts >= MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS ||
                        !canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    throw e;
                }
            }
        }
    }

    @Override
    public ListEncryptionPassphrasesResponse listEncryptionPassphrases(ListEncryptionPassphrasesRequest request) {
        LOG.trace("Called listEncryptionPassphrases");
        request = ListEncryptionPassphrasesConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = ListEncryptionPassphrasesConverter.fromRequest(client, request);
        Function<Response, ListEncryptionPassphrasesResponse> transformer =
                ListEncryptionPassphrasesConverter.fromResponse();

        // Same single-retry loop; the request reaches the client only after interceptRequest has
        // returned it.
        int attempts = 0;
        while (true) {
            try {
                Response response = client.get(ib, request);
                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts >= MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS ||
                        !canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    throw e;
                }
            }
        }
    }

    @Override
    public ListTransferPackagesResponse listTransferPackages(ListTransferPackagesRequest request) {
        LOG.trace("Called listTransferPackages");
        request = ListTransferPackagesConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = ListTransferPackagesConverter.fromRequest(client, request);
        Function<Response, ListTransferPackagesResponse> transformer =
                ListTransferPackagesConverter.fromResponse();

        // Same single-retry loop; each attempt sends the same intercepted request.
        int attempts = 0;
        while (true) {
            try {
                Response response = client.get(ib, request);
                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts >= MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS ||
                        !canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    throw e;
                }
            }
        }
    }

    @Override
    public ShowTransferPackageResponse showTransferPackage(ShowTransferPackageRequest request) {
        LOG.trace("Called showTransferPackage");
        request = ShowTransferPackageConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = ShowTransferPackageConverter.fromRequest(client, request);
        Function<Response, ShowTransferPackageResponse> transformer =
                ShowTransferPackageConverter.fromResponse();

        // Same single-retry loop as the other GET operations.
        int attempts = 0;
        while (true) {
            try {
                Response response = client.get(ib, request);
                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts >= MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS ||
                        !canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    throw e;
                }
            }
        }
    }

    @Override
    public UpdateTransferPackageResponse updateTransferPackage(UpdateTransferPackageRequest request) {
        LOG.trace("Called updateTransferPackage");
        request = UpdateTransferPackageConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = UpdateTransferPackageConverter.fromRequest(client, request);
        Function<Response, UpdateTransferPackageResponse> transformer =
                UpdateTransferPackageConverter.fromResponse();

        // Same single-retry loop, but the body is sent with PUT below.
        int attempts = 0;
        while (true) {
            try {
                // Unlike the other operations, this one sends a body with PUT. A retry after a 401
                // re-sends the same details object.
                Response response = client.put(ib, request.getUpdateTransferPackageDetails(), request);
                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts >= MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS ||
                        !canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    throw e;
                }
            }
        }
    }


    /**
     * Returns true only for a 401 when the provider is a RefreshableOnNotAuthenticatedProvider. It
     * refreshes the provider before returning, so the retry is signed with renewed credentials.
     * Because the refresh is a side effect, calling this anywhere else would renew credentials
     * too.
     */
    private boolean canRetryRequestIfRefreshableAuthTokenUsed(BmcException e) {
        if (e.getStatusCode() == 401 && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            ((RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider).refresh();
            return true;
        }

        return false;
    }

    /**
     * Package-private so that code in the same package can reach the underlying rest client.
     */
    RestClient getClient() {
        return this.client;
    }

    @SuppressWarnings({ "unused", "NullableProblems" })
    public static class Builder extends RegionalClientBuilder<Builder, TransferPackageClient> {

        // The builder starts with the STANDARD signer factory, matching what the shorter
        // constructors pass.
        private Builder(Service service) {
            super(service);
            this.requestSignerFactory = new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        /**
         * Build the client.
         *
         * @param authenticationDetailsProvider the authentication details used to sign requests
         * @return the built client
         */
        @Override
        public TransferPackageClient build(
                @NonNull AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            // Builder fields are passed through unchanged. Lombok's @NonNull makes a null provider
            // fail with NullPointerException before construction starts.
            return new TransferPackageClient(
                    authenticationDetailsProvider,
                    this.configuration,
                    this.clientConfigurator,
                    this.requestSignerFactory,
                    this.signingStrategyRequestSignerFactories,
                    this.additionalClientConfigurators,
                    this.endpoint);
        }
    }
}
