package com.oracle.pic.rhino.client.xacp;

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
import com.oracle.pic.rhino.client.xacp.internal.http.ActivateNfsDatasetConverter;
import com.oracle.pic.rhino.client.xacp.internal.http.CreateNfsDatasetConverter;
import com.oracle.pic.rhino.client.xacp.internal.http.DeactivateNfsDatasetConverter;
import com.oracle.pic.rhino.client.xacp.internal.http.DeleteNfsDatasetConverter;
import com.oracle.pic.rhino.client.xacp.internal.http.GetNfsDatasetConverter;
import com.oracle.pic.rhino.client.xacp.internal.http.GetNfsDatasetSealManifestConverter;
import com.oracle.pic.rhino.client.xacp.internal.http.GetNfsDatasetSealStatusConverter;
import com.oracle.pic.rhino.client.xacp.internal.http.InitiateSealOnNfsDatasetConverter;
import com.oracle.pic.rhino.client.xacp.internal.http.ListNfsDatasetsConverter;
import com.oracle.pic.rhino.client.xacp.internal.http.ReopenNfsDatasetConverter;
import com.oracle.pic.rhino.client.xacp.internal.http.UpdateNfsDatasetConverter;
import com.oracle.pic.rhino.client.xacp.requests.ActivateNfsDatasetRequest;
import com.oracle.pic.rhino.client.xacp.requests.CreateNfsDatasetRequest;
import com.oracle.pic.rhino.client.xacp.requests.DeactivateNfsDatasetRequest;
import com.oracle.pic.rhino.client.xacp.requests.DeleteNfsDatasetRequest;
import com.oracle.pic.rhino.client.xacp.requests.GetNfsDatasetRequest;
import com.oracle.pic.rhino.client.xacp.requests.GetNfsDatasetSealManifestRequest;
import com.oracle.pic.rhino.client.xacp.requests.GetNfsDatasetSealStatusRequest;
import com.oracle.pic.rhino.client.xacp.requests.InitiateSealOnNfsDatasetRequest;
import com.oracle.pic.rhino.client.xacp.requests.ListNfsDatasetsRequest;
import com.oracle.pic.rhino.client.xacp.requests.ReopenNfsDatasetRequest;
import com.oracle.pic.rhino.client.xacp.requests.UpdateNfsDatasetRequest;
import com.oracle.pic.rhino.client.xacp.responses.ActivateNfsDatasetResponse;
import com.oracle.pic.rhino.client.xacp.responses.CreateNfsDatasetResponse;
import com.oracle.pic.rhino.client.xacp.responses.DeactivateNfsDatasetResponse;
import com.oracle.pic.rhino.client.xacp.responses.DeleteNfsDatasetResponse;
import com.oracle.pic.rhino.client.xacp.responses.GetNfsDatasetResponse;
import com.oracle.pic.rhino.client.xacp.responses.GetNfsDatasetSealManifestResponse;
import com.oracle.pic.rhino.client.xacp.responses.GetNfsDatasetSealStatusResponse;
import com.oracle.pic.rhino.client.xacp.responses.InitiateSealOnNfsDatasetResponse;
import com.oracle.pic.rhino.client.xacp.responses.ListNfsDatasetsResponse;
import com.oracle.pic.rhino.client.xacp.responses.ReopenNfsDatasetResponse;
import com.oracle.pic.rhino.client.xacp.responses.UpdateNfsDatasetResponse;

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
 * Rhino XACP Service API
 *
 * Used to activate, deactivate, query, modify NFS datasets and initiate seals on them.
 *
 */
public class NfsDatasetClient implements NfsDataset {
    private static final Logger LOG = LoggerFactory.getLogger(NfsDatasetClient.class);

    /**
     * This service definition is used both to sign requests and to look up regional endpoints, so
     * changing it changes both.
     */
    public static final Service SERVICE = Services.create("NFSDATASET", "datatransferservice");

    /**
     * Client that performs the actual HTTP work.
     */
    private final RestClient client;

    /**
     * Authentication provider to allow refreshable auth details to be refreshed on 401 errors.
     */
    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;

    /**
     * Maximum number of immediate attempts made when a refreshable authentication provider refreshes its
     * credentials after a 401 response.
     */
    private static final int MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS = 2;

    /**
     * Create a new NfsDataset.NfsDatasetClient
     *
     * @param authenticationDetailsProvider The
     * {@link com.oracle.bmc.auth.BasicAuthenticationDetailsProvider} which provides credentials for signing
     *        requests. This can be an {@link com.oracle.bmc.auth.RefreshableOnNotAuthenticatedProvider}, which
     *        will be used to make a single retry to the service if a 401 response code is received. The 401
     *        response code is indicative of the current credentials being expired, and the provider refreshing
     *        them by some means (e.g. automatically re-authenticating in the case of instance principals).
     */
    public NfsDatasetClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        // No configuration is passed on, so defaults apply to every other setting.
        this(authenticationDetailsProvider, null);
    }

    /**
     * Create a new NfsDataset.NfsDatasetClient
     *
     * @param authenticationDetailsProvider The
     * {@link com.oracle.bmc.auth.BasicAuthenticationDetailsProvider} which provides credentials for signing
     *        requests. This can be an {@link com.oracle.bmc.auth.RefreshableOnNotAuthenticatedProvider}, which
     *        will be used to make a single retry to the service if a 401 response code is received. The 401
     *        response code is indicative of the current credentials being expired, and the provider refreshing
     *        them by some means (e.g. automatically re-authenticating in the case of instance principals).
     * @param configuration The
     * {@link com.oracle.bmc.ClientConfiguration} to be used for this client, or null if no such client
     *        directly supplied.
     */
    public NfsDatasetClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration) {
        // No configurator is passed on.
        this(authenticationDetailsProvider, configuration, null);
    }

    /**
     * Create a new NfsDataset.NfsDatasetClient
     *
     * @param authenticationDetailsProvider The
     * {@link com.oracle.bmc.auth.BasicAuthenticationDetailsProvider} which provides credentials for signing
     *        requests. This can be an {@link com.oracle.bmc.auth.RefreshableOnNotAuthenticatedProvider}, which
     *        will be used to make a single retry to the service if a 401 response code is received. The 401
     *        response code is indicative of the current credentials being expired, and the provider refreshing
     *        them by some means (e.g. automatically re-authenticating in the case of instance principals).
     * @param configuration The
     * {@link com.oracle.bmc.ClientConfiguration} to be used for this client, or null if no such client
     *        directly supplied.
     * @param clientConfigurator The {@link com.oracle.bmc.http.ClientConfigurator} used to customize generated
     *        clients, or null if no such configuration directly supplied.
     */
    public NfsDatasetClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration, ClientConfigurator clientConfigurator) {
        // The three-argument and shorter constructors sign with the STANDARD strategy, which
        // matches the builder's default.
        this(authenticationDetailsProvider, configuration, clientConfigurator, new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    /**
     * Create a new NfsDataset.NfsDatasetClient
     *
     * @param authenticationDetailsProvider The
     * {@link com.oracle.bmc.auth.BasicAuthenticationDetailsProvider} which provides credentials for signing
     *        requests. This can be an {@link com.oracle.bmc.auth.RefreshableOnNotAuthenticatedProvider}, which
     *        will be used to make a single retry to the service if a 401 response code is received. The 401
     *        response code is indicative of the current credentials being expired, and the provider refreshing
     *        them by some means (e.g. automatically re-authenticating in the case of instance principals).
     * @param configuration The
     * {@link com.oracle.bmc.ClientConfiguration} to be used for this client, or null if no such client
     *        directly supplied.
     * @param clientConfigurator The {@link com.oracle.bmc.http.ClientConfigurator} used to customize generated
     *        clients, or null if no such configuration directly supplied.
     * @param defaultRequestSignerFactory The {@link com.oracle.bmc.http.signing.RequestSignerFactory} used to create
     *        request signers.
     */
    public NfsDatasetClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration, ClientConfigurator clientConfigurator, RequestSignerFactory defaultRequestSignerFactory) {
        // An empty list, not null, is passed as the additional configurators.
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory, new ArrayList<>());
    }

    /**
     * Create a new NfsDataset.NfsDatasetClient
     *
     * @param authenticationDetailsProvider The
     * {@link com.oracle.bmc.auth.BasicAuthenticationDetailsProvider} which provides credentials for signing
     *        requests. This can be an {@link com.oracle.bmc.auth.RefreshableOnNotAuthenticatedProvider}, which
     *        will be used to make a single retry to the service if a 401 response code is received. The 401
     *        response code is indicative of the current credentials being expired, and the provider refreshing
     *        them by some means (e.g. automatically re-authenticating in the case of instance principals).
     * @param configuration The
     * {@link com.oracle.bmc.ClientConfiguration} to be used for this client, or null if no such client
     *        directly supplied.
     * @param clientConfigurator The {@link com.oracle.bmc.http.ClientConfigurator} used to customize generated
     *        clients, or null if no such configuration directly supplied.
     * @param defaultRequestSignerFactory The {@link com.oracle.bmc.http.signing.RequestSignerFactory} used to create
     *        request signers.
     * @param additionalClientConfigurators An ordered list of
     *        {@link com.oracle.bmc.http.ClientConfigurator} used to customize this client, or null if no such configuration
     *        directly supplied.
     */
    public NfsDatasetClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration, ClientConfigurator clientConfigurator, RequestSignerFactory defaultRequestSignerFactory, List<ClientConfigurator> additionalClientConfigurators) {
        // Passing a null endpoint leaves the endpoint to the provider's region, if it has one.
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory, additionalClientConfigurators, null);
    }

    /**
     * Create a new NfsDataset.NfsDatasetClient
     *
     * @param authenticationDetailsProvider The
     * {@link com.oracle.bmc.auth.BasicAuthenticationDetailsProvider} which provides credentials for signing
     *        requests. This can be an {@link com.oracle.bmc.auth.RefreshableOnNotAuthenticatedProvider}, which
     *        will be used to make a single retry to the service if a 401 response code is received. The 401
     *        response code is indicative of the current credentials being expired, and the provider refreshing
     *        them by some means (e.g. automatically re-authenticating in the case of instance principals).
     * @param configuration The
     * {@link com.oracle.bmc.ClientConfiguration} to be used for this client, or null if no such client
     *        directly supplied.
     * @param clientConfigurator The {@link com.oracle.bmc.http.ClientConfigurator} used to customize generated
     *        clients, or null if no such configuration directly supplied.
     * @param defaultRequestSignerFactory The {@link com.oracle.bmc.http.signing.RequestSignerFactory} used to create
     *        request signers.
     * @param additionalClientConfigurators An ordered list of
     *        {@link com.oracle.bmc.http.ClientConfigurator} used to customize this client, or null if no such configuration
     *        directly supplied.
     * @param endpoint The endpoint to use for communicating with the service
     */
    public NfsDatasetClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration, ClientConfigurator clientConfigurator, RequestSignerFactory defaultRequestSignerFactory, List<ClientConfigurator> additionalClientConfigurators, String endpoint) {
        // The library's default factory map supplies signers for each strategy when the caller
        // gives none.
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory, DefaultRequestSignerFactory.createDefaultRequestSignerFactories(), additionalClientConfigurators, endpoint);
    }

    /**
     * Create a new NfsDataset.NfsDatasetClient
     *
     * @param authenticationDetailsProvider The
     * {@link com.oracle.bmc.auth.BasicAuthenticationDetailsProvider} which provides credentials for signing
     *        requests. This can be an {@link com.oracle.bmc.auth.RefreshableOnNotAuthenticatedProvider}, which
     *        will be used to make a single retry to the service if a 401 response code is received. The 401
     *        response code is indicative of the current credentials being expired, and the provider refreshing
     *        them by some means (e.g. automatically re-authenticating in the case of instance principals).
     * @param configuration The
     * {@link com.oracle.bmc.ClientConfiguration} to be used for this client, or null if no such client
     *        directly supplied.
     * @param clientConfigurator The {@link com.oracle.bmc.http.ClientConfigurator} used to customize generated
     *        clients, or null if no such configuration directly supplied.
     * @param defaultRequestSignerFactory The {@link com.oracle.bmc.http.signing.RequestSignerFactory} used to create
     *        request signers.
     * @param signingStrategyRequestSignerFactories The map of {@link com.oracle.bmc.http.signing.SigningStrategy}
     *        to {@link com.oracle.bmc.http.signing.RequestSignerFactory} used to create the request signer for each
     *        signing strategy
     * @param additionalClientConfigurators An ordered list of
     *        {@link com.oracle.bmc.http.ClientConfigurator} used to customize this client, or null if no such configuration
     *        directly supplied.
     * @param endpoint The endpoint to use for communicating with the service
     */
    public NfsDatasetClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration, ClientConfigurator clientConfigurator, RequestSignerFactory defaultRequestSignerFactory, Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories, List<ClientConfigurator> additionalClientConfigurators, String endpoint) {
        // The field is assigned first because the signer creation and the region check below read
        // it.
        this.authenticationDetailsProvider = authenticationDetailsProvider;

        RestClientFactory restClientFactory =
                RestClientFactoryBuilder.builder()
                        .clientConfigurator(clientConfigurator)
                        .additionalClientConfigurators(additionalClientConfigurators)
                        .build();

        // The default signer is built for every provider type and is used when no
        // strategy-specific signer applies.
        RequestSigner defaultRequestSigner = defaultRequestSignerFactory.createRequestSigner(SERVICE, this.authenticationDetailsProvider);
        Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();

        // Only create override request signers if the auth provider is a basic auth provider.
        if (this.authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            for (SigningStrategy s : SigningStrategy.values()) {
                // When the provider is a BasicAuthenticationDetailsProvider, the map of factories
                // needs an entry for every SigningStrategy value. A missing entry makes get(s)
                // return null and construction fail.
                requestSigners.put(
                        s,
                        signingStrategyRequestSignerFactories.get(s).createRequestSigner(SERVICE, authenticationDetailsProvider)
                );
            }
        }

        // The rest client must exist before the region and endpoint steps below, because
        // setEndpoint writes through to it.
        this.client = restClientFactory.create(defaultRequestSigner, requestSigners, configuration);

        // Use the provider's region to set the endpoint, if it has one
        if (this.authenticationDetailsProvider instanceof RegionProvider) {
            final RegionProvider provider = (RegionProvider) this.authenticationDetailsProvider;
            if (provider.getRegion() != null) {
                // The region endpoint is applied first, so an explicit endpoint set afterwards
                // replaces it. A region with no endpoint for SERVICE throws
                // IllegalArgumentException from this constructor.
                setRegion(provider.getRegion());

                if (endpoint != null) {
                    // Only the log is written here; the override itself happens in the endpoint
                    // step below.
                    LOG.info("Authentication details provider configured for region '{}', but endpoint specifically set to '{}'. Using endpoint setting instead of region.",
                            provider.getRegion(), endpoint);
                }
            }
        }

        // This runs after the region step, so a non-null endpoint always wins over the provider's
        // region. If both are null, no endpoint is set here.
        if (endpoint != null) {
            this.setEndpoint(endpoint);
        }
    }

    /**
     * Each call returns a new builder bound to this client's SERVICE.
     */
    public static Builder builder() {
        return new Builder(SERVICE);
    }

    @Override
    public void setEndpoint(String endpoint) {
        // Every endpoint change, including one made from a region, goes through here and is
        // logged.
        LOG.info("Setting endpoint to {}", endpoint);
        client.setEndpoint(endpoint);
    }

    @Override
    public void setRegion(Region region) {
        // The endpoint is looked up by the SERVICE definition. An absent result is an error here
        // rather than a silent fallback.
        final Optional<String> endpoint = region.getEndpoint(SERVICE);
        if (endpoint.isPresent()) {
            setEndpoint(endpoint.get());
        } else {
            // Callers passing a String region id do not see this exception, because
            // setRegion(String) catches it.
            throw new IllegalArgumentException("Endpoint for " + SERVICE + " is not known in region " + region);
        }
    }

    @Override
    public void setRegion(String regionId) {
        // Lower-casing with a fixed locale keeps region ids stable on JVMs whose default locale
        // uses other case rules. A null regionId throws NullPointerException here, before the
        // fallback.
        regionId = regionId.toLowerCase(Locale.ENGLISH);
        // The catch covers two failures: an id that Region.fromRegionId does not know, and a known
        // region with no endpoint for SERVICE, which setRegion(Region) rejects. Both fall back to
        // the default endpoint format and do not propagate.
        try {
            final Region region = Region.fromRegionId(regionId);
            setRegion(region);
        } catch (IllegalArgumentException e) {
            LOG.info("Unknown regionId '{}', falling back to default endpoint format", regionId);
            // The fallback endpoint is built from the lower-cased id, not the caller's original
            // spelling.
            final String endpoint = Region.formatDefaultRegionEndpoint(SERVICE, regionId);
            setEndpoint(endpoint);
        }
    }

    /**
     * Closes this {@link com.oracle.pic.rhino.client.xacp.NfsDatasetClient} object and performs resource cleanup.
     */
    @Override
    public void close() {
        // Closing releases the underlying rest client. This client should not be used afterwards.
        client.close();
    }

    @Override
    public ActivateNfsDatasetResponse activateNfsDataset(ActivateNfsDatasetRequest request) {
        LOG.trace("Called activateNfsDataset");
        // The intercepted request may be a different object. Every later step, including the
        // retry, uses the returned value.
        request = ActivateNfsDatasetConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = ActivateNfsDatasetConverter.fromRequest(client, request);

        Function<Response, ActivateNfsDatasetResponse> transformer = ActivateNfsDatasetConverter.fromResponse();

        int attempts = 0;
        // The loop ends only by returning a converted response or by throwing. The builder, body
        // and request built above the loop are sent again unchanged on the retry.
        while (true) {
            try {
                Response response = client.put(ib, request.getDetails(), request);
                return transformer.apply(response);
            } catch (BmcException e) {
                // The counter is checked before the retry test, so refresh() runs only while a
                // retry is still allowed. With the limit of 2, the first failure makes attempts 1
                // and 1 < 2 permits one resend; a second failure makes attempts 2 and is rethrown.
                // So each call sends at most two requests, and the provider is refreshed at most
                // once per call.
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS &&
                        canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    continue;
                } else {
                    throw e;
                }
            }
        }
    }

    @Override
    public CreateNfsDatasetResponse createNfsDataset(CreateNfsDatasetRequest request) {
        LOG.trace("Called createNfsDataset");
        // The intercepted request may be a different object. Every later step, including the
        // retry, uses the returned value.
        request = CreateNfsDatasetConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = CreateNfsDatasetConverter.fromRequest(client, request);

        Function<Response, CreateNfsDatasetResponse> transformer = CreateNfsDatasetConverter.fromResponse();

        int attempts = 0;
        while (true) {
            try {
                // A 401 retry resends the same POST body.
                Response response = client.post(ib, request.getDetails(), request);
                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS &&
                        canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    continue;
                } else {
                    throw e;
                }
            }
        }
    }

    @Override
    public DeactivateNfsDatasetResponse deactivateNfsDataset(DeactivateNfsDatasetRequest request) {
        LOG.trace("Called deactivateNfsDataset");
        request = DeactivateNfsDatasetConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = DeactivateNfsDatasetConverter.fromRequest(client, request);

        Function<Response, DeactivateNfsDatasetResponse> transformer = DeactivateNfsDatasetConverter.fromResponse();

        int attempts = 0;
        while (true) {
            try {
                Response response = client.put(ib, request.getDetails(), request);
                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS &&
                        canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    continue;
                } else {
                    throw e;
                }
            }
        }
    }

    @Override
    public DeleteNfsDatasetResponse deleteNfsDataset(DeleteNfsDatasetRequest request) {
        LOG.trace("Called deleteNfsDataset");
        request = DeleteNfsDatasetConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = DeleteNfsDatasetConverter.fromRequest(client, request);

        Function<Response, DeleteNfsDatasetResponse> transformer = DeleteNfsDatasetConverter.fromResponse();

        int attempts = 0;
        while (true) {
            try {
                // Delete sends no body; only the request's parameters go through the builder.
                Response response = client.delete(ib, request);
                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS &&
                        canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    continue;
                } else {
                    throw e;
                }
            }
        }
    }

    @Override
    public GetNfsDatasetResponse getNfsDataset(GetNfsDatasetRequest request) {
        LOG.trace("Called getNfsDataset");
        request = GetNfsDatasetConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = GetNfsDatasetConverter.fromRequest(client, request);

        Function<Response, GetNfsDatasetResponse> transformer = GetNfsDatasetConverter.fromResponse();

        int attempts = 0;
        while (true) {
            try {
                // Get sends no body. A 401 retry repeats the same invocation.
                Response response = client.get(ib, request);
                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS &&
                        canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    continue;
                } else {
                    throw e;
                }
            }
        }
    }

    @Override
    public GetNfsDatasetSealManifestResponse getNfsDatasetSealManifest(GetNfsDatasetSealManifestRequest request) {
        LOG.trace("Called getNfsDatasetSealManifest");
        request = GetNfsDatasetSealManifestConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = GetNfsDatasetSealManifestConverter.fromRequest(client, request);

        Function<Response, GetNfsDatasetSealManifestResponse> transformer = GetNfsDatasetSealManifestConverter.fromResponse();

        int attempts = 0;
        while (true) {
            try {
                Response response = client.get(ib, request);
                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS &&
                        canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    continue;
                } else {
                    throw e;
                }
            }
        }
    }

    @Override
    public GetNfsDatasetSealStatusResponse getNfsDatasetSealStatus(GetNfsDatasetSealStatusRequest request) {
        LOG.trace("Called getNfsDatasetSealStatus");
        request = GetNfsDatasetSealStatusConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = GetNfsDatasetSealStatusConverter.fromRequest(client, request);

        Function<Response, GetNfsDatasetSealStatusResponse> transformer = GetNfsDatasetSealStatusConverter.fromResponse();

        int attempts = 0;
        while (true) {
            try {
                Response response = client.get(ib, request);
                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS &&
                        canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    continue;
                } else {
                    throw e;
                }
            }
        }
    }

    @Override
    public InitiateSealOnNfsDatasetResponse initiateSealOnNfsDataset(InitiateSealOnNfsDatasetRequest request) {
        LOG.trace("Called initiateSealOnNfsDataset");
        request = InitiateSealOnNfsDatasetConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = InitiateSealOnNfsDatasetConverter.fromRequest(client, request);

        Function<Response, InitiateSealOnNfsDatasetResponse> transformer = InitiateSealOnNfsDatasetConverter.fromResponse();

        int attempts = 0;
        while (true) {
            try {
                Response response = client.put(ib, request.getDetails(), request);
                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS &&
                        canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    continue;
                } else {
                    throw e;
                }
            }
        }
    }

    @Override
    public ListNfsDatasetsResponse listNfsDatasets(ListNfsDatasetsRequest request) {
        LOG.trace("Called listNfsDatasets");
        request = ListNfsDatasetsConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = ListNfsDatasetsConverter.fromRequest(client, request);

        Function<Response, ListNfsDatasetsResponse> transformer = ListNfsDatasetsConverter.fromResponse();

        int attempts = 0;
        while (true) {
            try {
                Response response = client.get(ib, request);
                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS &&
                        canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    continue;
                } else {
                    throw e;
                }
            }
        }
    }

    @Override
    public ReopenNfsDatasetResponse reopenNfsDataset(ReopenNfsDatasetRequest request) {
        LOG.trace("Called reopenNfsDataset");
        request = ReopenNfsDatasetConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = ReopenNfsDatasetConverter.fromRequest(client, request);

        Function<Response, ReopenNfsDatasetResponse> transformer = ReopenNfsDatasetConverter.fromResponse();

        int attempts = 0;
        while (true) {
            try {
                Response response = client.put(ib, request.getDetails(), request);
                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS &&
                        canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    continue;
                } else {
                    throw e;
                }
            }
        }
    }

    @Override
    public UpdateNfsDatasetResponse updateNfsDataset(UpdateNfsDatasetRequest request) {
        LOG.trace("Called updateNfsDataset");
        request = UpdateNfsDatasetConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = UpdateNfsDatasetConverter.fromRequest(client, request);

        Function<Response, UpdateNfsDatasetResponse> transformer = UpdateNfsDatasetConverter.fromResponse();

        int attempts = 0;
        while (true) {
            try {
                // This operation sends getBody(), not getDetails() as the other PUT operations do.
                Response response = client.put(ib, request.getBody(), request);
                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS &&
                        canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    continue;
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * A retry is allowed only for a 401 status with a provider that implements
     * RefreshableOnNotAuthenticatedProvider. Every other status, and a 401 with any other
     * provider, makes the caller rethrow at once. This check has a side effect: returning true
     * means refresh() has already been called.
     */
    private boolean canRetryRequestIfRefreshableAuthTokenUsed(BmcException e) {
        if (e.getStatusCode() == 401 && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // The authentication details provider will refresh its credentials on an appropriate exception
            ((RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider).refresh();
            // True is returned whenever refresh() returns normally. If refresh() throws, that
            // exception leaves the calling operation in place of the original BmcException.
            return true;
        }
        return false;
    }

    /**
     * This getter is package-private and exposes the same rest client instance used for all calls.
     */
    RestClient getClient() {
        return client;
    }

    /**
     * NfsDatasetClient builder class
     */
    public static class Builder extends RegionalClientBuilder<Builder, NfsDatasetClient> {
        private Builder(Service service) {
            super(service);
            // This matches the factory the short constructors use, so built clients and directly
            // constructed clients sign the same way by default.
            this.requestSignerFactory = new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        @Override
        public NfsDatasetClient build(@NonNull AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            // Every builder setting is forwarded. An endpoint left unset reaches the constructor
            // as null, so the region decides the endpoint.
            return new NfsDatasetClient(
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
