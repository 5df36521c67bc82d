/*
 * Implements the transfer appliance purchase operations as signed HTTP calls over a single
 * RestClient. The constructors funnel into one that builds the RestClient from a factory, a
 * default request signer and, for basic authentication providers, one signer per signing strategy.
 * It then points the client at the endpoint for the provider's region, or at an explicit endpoint.
 * Each operation passes its request through its converter to get an invocation builder and a
 * response transformer, then sends it. On a 401 with a refreshable provider, it refreshes
 * credentials and sends once more.
 */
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
import com.oracle.pic.rhino.client.acp.internal.http.CreateTransferAppliancePurchaseConverter;
import com.oracle.pic.rhino.client.acp.internal.http.GetTransferAppliancePurchaseConverter;
import com.oracle.pic.rhino.client.acp.internal.http.ListTransferAppliancePurchasesConverter;
import com.oracle.pic.rhino.client.acp.internal.http.UpdateTransferAppliancePurchaseConverter;
import com.oracle.pic.rhino.client.acp.requests.CreateTransferAppliancePurchaseRequest;
import com.oracle.pic.rhino.client.acp.requests.GetTransferAppliancePurchaseRequest;
import com.oracle.pic.rhino.client.acp.requests.ListTransferAppliancePurchasesRequest;
import com.oracle.pic.rhino.client.acp.requests.UpdateTransferAppliancePurchaseRequest;
import com.oracle.pic.rhino.client.acp.responses.CreateTransferAppliancePurchaseResponse;
import com.oracle.pic.rhino.client.acp.responses.GetTransferAppliancePurchaseResponse;
import com.oracle.pic.rhino.client.acp.responses.ListTransferAppliancePurchasesResponse;
import com.oracle.pic.rhino.client.acp.responses.UpdateTransferAppliancePurchaseResponse;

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
 * Client for transfer appliance purchase requests:
 * CreateTransferAppliancePurchase, UpdateTransferAppliancePurchase, GetTransferAppliancePurchase
 * and ListTransferAppliancePurchases
 **/
public class TransferAppliancePurchaseClient implements TransferAppliancePurchase {
    private static final Logger LOG = LoggerFactory.getLogger(TransferAppliancePurchaseClient.class);

    /**
     * Service instance for TransferAppliancePurchase.
    **/
    public static final Service SERVICE = Services.create("TRANSFERAPPLIANCEPURCHASE", "datatransferservice");

    /**
     * Shared by every operation and by the endpoint setters; it is final, so endpoint changes go
     * through its setEndpoint rather than replacing it.
     */
    private final RestClient client;
    /**
     * Kept so canRetryRequestIfRefreshableAuthTokenUsed can test and refresh it after a 401; the
     * constructor also uses its type to decide whether per-strategy signers are built and whether
     * a region is read.
     */
    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;
    /**
     * Caps total sends per operation, counting the first one: with 2, a call goes out at most
     * twice, so at most one credential refresh happens per call.
     */
    private static final int MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS = 2;

    /**
     * Builds a client for SERVICE with the provided authentication details provider.
     *
     * @param authenticationDetailsProvider used to sign requests
     */
    public TransferAppliancePurchaseClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        // Passes a null configuration, which the chain forwards unchanged to the RestClient
        // factory.
        this(authenticationDetailsProvider, null);
    }

    /**
     * Builds a client for SERVICE with the provided authentication details provider and the
     * client configuration.
     *
     * @param authenticationDetailsProvider used to sign requests
     */
    public TransferAppliancePurchaseClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider,
                                           ClientConfiguration configuration) {
        this(authenticationDetailsProvider, configuration, null);
    }

    /**
     * Builds a client for SERVICE with the provided authentication details provider and the
     * client configuration.
     *
     * @param authenticationDetailsProvider used to sign requests
     */
    public TransferAppliancePurchaseClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider,
                                           ClientConfiguration configuration,
                                           ClientConfigurator clientConfigurator) {
        // The STANDARD signing strategy supplies the default signer for these basic-provider
        // constructors.
        this(authenticationDetailsProvider, configuration, clientConfigurator,
                new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    /**
     * @see #builder()
     */
    public TransferAppliancePurchaseClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                                           ClientConfiguration configuration,
                                           ClientConfigurator clientConfigurator,
                                           RequestSignerFactory defaultRequestSignerFactory) {
        // Starts with an empty list of additional configurators.
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory, new ArrayList<>());
    }

    /**
     * @see #builder()
     */
    public TransferAppliancePurchaseClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                                           ClientConfiguration configuration,
                                           ClientConfigurator clientConfigurator,
                                           RequestSignerFactory defaultRequestSignerFactory,
                                           List<ClientConfigurator> additionalClientConfigurators) {
        // A null endpoint leaves the endpoint to the provider's region, if it has one.
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory, additionalClientConfigurators, null);
    }

    /**
     * @see #builder()
     */
    public TransferAppliancePurchaseClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                                           ClientConfiguration configuration,
                                           ClientConfigurator clientConfigurator,
                                           RequestSignerFactory defaultRequestSignerFactory,
                                           List<ClientConfigurator> additionalClientConfigurators,
                                           String endpoint) {
        // Supplies the library's default per-strategy signer factories, which are read only when
        // the provider is a BasicAuthenticationDetailsProvider.
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory, DefaultRequestSignerFactory.createDefaultRequestSignerFactories(), additionalClientConfigurators, endpoint);
    }

    /**
     * Constructor used by the client builder.
     *
     * @see #builder()
     */
    public TransferAppliancePurchaseClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                                           ClientConfiguration configuration,
                                           ClientConfigurator clientConfigurator,
                                           RequestSignerFactory defaultRequestSignerFactory,
                                           Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
                                           List<ClientConfigurator> additionalClientConfigurators,
                                           String endpoint) {
        // Assigned first because signer creation and the region lookup below read this field.
        this.authenticationDetailsProvider = authenticationDetailsProvider;

        RestClientFactory restClientFactory =
                RestClientFactoryBuilder.builder()
                        .clientConfigurator(clientConfigurator)
                        .additionalClientConfigurators(additionalClientConfigurators)
                        .build();

        // Built for every provider type, unlike the per-strategy signers below.
        RequestSigner defaultRequestSigner =
                defaultRequestSignerFactory.createRequestSigner(SERVICE, this.authenticationDetailsProvider);

        Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();
        // Other provider types leave the map empty, so the RestClient receives only the default
        // signer.
        if (this.authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            // only adding request signers for each signing strategy if a BasicAuthenticationDetailsProvider
            // is configured
            for (SigningStrategy s : SigningStrategy.values()) {
                // Expects an entry for every SigningStrategy value; a missing one makes get return
                // null and this call throw NullPointerException.
                requestSigners.put(s, signingStrategyRequestSignerFactories.get(s)
                        .createRequestSigner(SERVICE, authenticationDetailsProvider));
            }
        }

        // Created before any endpoint is applied, because setRegion and setEndpoint both act on
        // this field.
        this.client = restClientFactory.create(defaultRequestSigner, requestSigners, configuration);

        // We will support service endpoints that are based on regions. However if an explicit
        // endpoint is provided, that will be used over region based endpoint computation.
        if (this.authenticationDetailsProvider instanceof RegionProvider) {
            RegionProvider provider = (RegionProvider) this.authenticationDetailsProvider;
            // A null region is skipped, leaving the endpoint unset unless one is passed
            // explicitly.
            if (provider.getRegion() != null) {
                // Throws IllegalArgumentException out of the constructor if the region has no
                // known endpoint for SERVICE, even when an explicit endpoint was also given.
                this.setRegion(provider.getRegion());
                if (endpoint != null) {
                    LOG.info("Authentication details provider configured for " +
                            "region '{}', but endpoint specifically set to '{}'. " +
                            "Using endpoint setting instead of region.", provider.getRegion(), endpoint);
                }
            }
        }
        // Runs after the region step, so an explicit endpoint overwrites the region-derived one; a
        // provider in a known region plus endpoint E ends with E.
        if (endpoint != null) {
            this.setEndpoint(endpoint);
        }
    }

    /**
     * Create a builder for this client.
     *
     * @return builder
     */
    public static Builder builder() {
        return new Builder(SERVICE);
    }

    @Override
    public void setEndpoint(String endpoint) {
        LOG.info("Setting endpoint to {}", endpoint);
        // Applies to later calls, since each operation builds its invocation from this client at
        // call time.
        client.setEndpoint(endpoint);
    }

    @Override
    public void setRegion(Region region) {
        // An absent value means the region has no endpoint defined for SERVICE.
        Optional<String> endpoint = region.getEndpoint(SERVICE);
        if (endpoint.isPresent()) {
            setEndpoint(endpoint.get());
            return;
        }

        // Reached only when no endpoint is known; the current endpoint is left as it was.
        throw new IllegalArgumentException("Endpoint for " + SERVICE + " is not known in region " + region);
    }

    @Override
    public void setRegion(String regionId) {
        // Lowercases with a fixed locale, so the id matches the same way whatever the default
        // locale is; a null id throws NullPointerException here.
        regionId = regionId.toLowerCase(Locale.ENGLISH);
        // The catch covers two cases: an unknown id from fromRegionId, and a known region lacking
        // this service, which setRegion rejects. Both fall back to the default endpoint format.
        try {
            Region region = Region.fromRegionId(regionId);
            setRegion(region);
        } catch (IllegalArgumentException e) {
            LOG.info("Unknown regionId '{}', falling back to default endpoint format", regionId);
            // Builds the endpoint from SERVICE and the lowercased id, as given.
            final String endpoint = Region.formatDefaultRegionEndpoint(SERVICE, regionId);
            setEndpoint(endpoint);
        }
    }

    @Override
    public void close() {
        // Closes the shared RestClient that every operation uses, so call it only when the client
        // is no longer needed.
        client.close();
    }


    /**
     * Create a transfer purchase request.
     *
     * @param request information about the transfer purchase request.
    **/
    @Override
    public CreateTransferAppliancePurchaseResponse createTransferAppliancePurchase(CreateTransferAppliancePurchaseRequest request) {
        LOG.trace("Called createTransferAppliancePurchase");
        // The converter may return a different request object; that result is what is sent and
        // what is handed to the RestClient.
        request = CreateTransferAppliancePurchaseConverter.interceptRequest(request);
        // The invocation builder and transformer are built once, outside the loop, and reused on
        // the retry, so the retry resends the same call.
        WrappedInvocationBuilder ib = CreateTransferAppliancePurchaseConverter.fromRequest(client, request);
        Function<Response, CreateTransferAppliancePurchaseResponse> transformer = CreateTransferAppliancePurchaseConverter.fromResponse();


        // Worked case: a first 401 with a refreshable provider gives attempts=1, below 2, so the
        // provider refreshes and the loop resends. A second failure gives attempts=2 and is
        // rethrown before the refresh check runs. Any other status, or a non-refreshable provider,
        // is rethrown on the first failure.
        int attempts = 0;
        while (true) {
            try {
                // POST carries the create details as the body alongside the request.
                Response response =
                        client.post(ib,
                                request.getCreateTransferAppliancePurchaseDetails(),
                                request);

                // Only BmcException is caught, so any other exception from sending or transforming
                // leaves the loop at once.
                return transformer.apply(response);

            } catch (BmcException e) {
                attempts++;

                if ((attempts >= MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS) || !canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    throw e;
                }


            }
        }
    }

    /**
     * Gets information about an existing data transfer purchase.
     *
     * @param request information about the transfer purchase request.
    **/
    @Override
    public GetTransferAppliancePurchaseResponse getTransferAppliancePurchase(GetTransferAppliancePurchaseRequest request) {
        LOG.trace("Called getTransferAppliancePurchase");
        request = GetTransferAppliancePurchaseConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = GetTransferAppliancePurchaseConverter.fromRequest(client, request);
        Function<Response, GetTransferAppliancePurchaseResponse> transformer = GetTransferAppliancePurchaseConverter.fromResponse();


        // Same loop as createTransferAppliancePurchase: at most two sends, the second only after a
        // 401 has triggered a credential refresh.
        int attempts = 0;
        while (true) {
            try {
                // GET passes no body, only the invocation builder and the request.
                Response response =
                        client.get(ib,
                                request);

                return transformer.apply(response);

            } catch (BmcException e) {
                attempts++;

                if ((attempts >= MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS) || !canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    throw e;
                }


            }
        }
    }

    /**
     * Returns a list of transfer purchases.
     *
     * @param request information about the transfer purchase request.
    **/
    @Override
    public ListTransferAppliancePurchasesResponse listTransferAppliancePurchases(ListTransferAppliancePurchasesRequest request) {
        LOG.trace("Called listTransferAppliancePurchases");
        request = ListTransferAppliancePurchasesConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = ListTransferAppliancePurchasesConverter.fromRequest(client, request);
        Function<Response, ListTransferAppliancePurchasesResponse> transformer = ListTransferAppliancePurchasesConverter.fromResponse();


        // Same two-send limit and 401 refresh rule as the other operations.
        int attempts = 0;
        while (true) {
            try {
                Response response =
                        client.get(ib,
                                request);

                return transformer.apply(response);

            } catch (BmcException e) {
                attempts++;

                if ((attempts >= MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS) || !canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    throw e;
                }


            }
        }
    }

    /**
     * Updates a transfer purchase.
     *
     * @param request information about the transfer purchase request.
    **/
    @Override
    public UpdateTransferAppliancePurchaseResponse updateTransferAppliancePurchase(UpdateTransferAppliancePurchaseRequest request) {
        LOG.trace("Called updateTransferAppliancePurchase");
        request = UpdateTransferAppliancePurchaseConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = UpdateTransferAppliancePurchaseConverter.fromRequest(client, request);
        Function<Response, UpdateTransferAppliancePurchaseResponse> transformer = UpdateTransferAppliancePurchaseConverter.fromResponse();


        // Same two-send limit and 401 refresh rule as the other operations.
        int attempts = 0;
        while (true) {
            try {
                // PUT carries the update details as the body alongside the request.
                Response response =
                        client.put(ib,
                                request.getUpdateTransferAppliancePurchaseDetails(),
                                request);

                return transformer.apply(response);

            } catch (BmcException e) {
                attempts++;

                if ((attempts >= MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS) || !canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    throw e;
                }


            }
        }
    }


    /**
     * Has a side effect: a true result means the provider's credentials were already refreshed.
     * Callers therefore check the attempt cap first, and the || skips this call once the cap is
     * reached.
     */
    private boolean canRetryRequestIfRefreshableAuthTokenUsed(BmcException e) {
        if (e.getStatusCode() == 401 && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {

            ((RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider).refresh();
            return true;
        } else {
            return false;
        }
    }

    // package private getter
    RestClient getClient() {
        // Exposes the shared RestClient to same-package code only.
        return client;
    }

    /**
     * Builder pattern for this client
     * This is the recommended way to obtain a client instance.
     */
    public static class Builder extends RegionalClientBuilder<Builder, TransferAppliancePurchaseClient> {
        private Builder(Service service) {
            super(service);
            // Defaults to STANDARD signing, matching the constructors that take a
            // BasicAuthenticationDetailsProvider.
            this.requestSignerFactory = new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        @Override
        public TransferAppliancePurchaseClient build(@NonNull AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            // Explicit check alongside @NonNull, so a null provider fails here with the parameter
            // name as its message.
            if (authenticationDetailsProvider == null) {
                throw new NullPointerException("authenticationDetailsProvider");
            }

            // Passes the builder's collected settings to the full constructor, so the same rule
            // applies: an explicit endpoint wins over a region.
            return new TransferAppliancePurchaseClient(authenticationDetailsProvider, this.configuration,
                    this.clientConfigurator,
                    this.requestSignerFactory,
                    this.signingStrategyRequestSignerFactories,
                    this.additionalClientConfigurators,
                    this.endpoint);
        }
    }
}
