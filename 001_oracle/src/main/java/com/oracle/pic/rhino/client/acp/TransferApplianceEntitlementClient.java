/*
 * Synchronous client for the transfer appliance entitlement, billing status and property override
 * operations, all sent through one RestClient built in the constructor. Each operation runs the
 * same pipeline: its converter intercepts the request, builds a reusable invocation and later maps
 * the raw JAX-RS response to the typed response, while the shared client sends it with the
 * matching HTTP verb. A BmcException is rethrown unless it is a 401 and the authentication
 * provider can be refreshed, in which case the provider is refreshed and the call is made once
 * more. Endpoint state lives in the RestClient: setRegion resolves a region to an endpoint and
 * calls setEndpoint, and every later operation uses whatever endpoint was last set.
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
import com.oracle.pic.rhino.client.acp.internal.http.DeleteTransferApplianceEntitlementConverter;
import com.oracle.pic.rhino.client.acp.internal.http.GetBillingStatusConverter;
import com.oracle.pic.rhino.client.acp.internal.http.GetPropertyOverrideConverter;
import com.oracle.pic.rhino.client.acp.internal.http.GetTransferApplianceEntitlementConverter;
import com.oracle.pic.rhino.client.acp.internal.http.ListBillingStatusConverter;
import com.oracle.pic.rhino.client.acp.internal.http.ListTransferApplianceEntitlementsConverter;
import com.oracle.pic.rhino.client.acp.internal.http.UpdateTransferApplianceEntitlementConverter;
import com.oracle.pic.rhino.client.acp.requests.DeleteTransferApplianceEntitlementRequest;
import com.oracle.pic.rhino.client.acp.requests.GetBillingStatusRequest;
import com.oracle.pic.rhino.client.acp.requests.GetPropertyOverrideRequest;
import com.oracle.pic.rhino.client.acp.requests.GetTransferApplianceEntitlementRequest;
import com.oracle.pic.rhino.client.acp.requests.ListBillingStatusRequest;
import com.oracle.pic.rhino.client.acp.requests.ListTransferApplianceEntitlementsRequest;
import com.oracle.pic.rhino.client.acp.requests.UpdateTransferApplianceEntitlementRequest;
import com.oracle.pic.rhino.client.acp.responses.DeleteTransferApplianceEntitlementResponse;
import com.oracle.pic.rhino.client.acp.responses.GetBillingStatusResponse;
import com.oracle.pic.rhino.client.acp.responses.GetPropertyOverrideResponse;
import com.oracle.pic.rhino.client.acp.responses.GetTransferApplianceEntitlementResponse;
import com.oracle.pic.rhino.client.acp.responses.ListBillingStatusResponse;
import com.oracle.pic.rhino.client.acp.responses.ListTransferApplianceEntitlementsResponse;
import com.oracle.pic.rhino.client.acp.responses.UpdateTransferApplianceEntitlementResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransferApplianceEntitlementClient implements TransferApplianceEntitlement {

    private static final Logger LOG = LoggerFactory.getLogger(TransferApplianceEntitlementClient.class);

    /**
     * Used both to create the request signers in the constructor and to look up the endpoint in
     * both setRegion overloads.
     */
    public static final Service SERVICE = Services.create("TRANSFERAPPLIANCEENTITLEMENT", "datatransferservice");

    /**
     * Held so canRetryRequestIfRefreshableAuthTokenUsed can check its type and refresh it after a
     * 401.
     */
    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;

    /**
     * Caps total attempts, not retries: the first failure makes attempts 1, which is below 2, so
     * one retry is allowed; the second failure makes attempts 2 and the exception is thrown,
     * giving at most two calls per operation.
     */
    private static final int MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS = 2;

    /**
     * Sole transport for every operation; it also holds the current endpoint and the signers, and
     * close() closes it.
     */
    private final RestClient client;

    /**
     * Each shorter constructor supplies one default and delegates: null configuration, then null
     * configurator, a STANDARD signer factory, an empty configurator list, a null endpoint and
     * finally the default per-strategy signer factories.
     */
    public TransferApplianceEntitlementClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        this(authenticationDetailsProvider, null);
    }

    public TransferApplianceEntitlementClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration) {
        this(authenticationDetailsProvider, configuration, null);
    }

    public TransferApplianceEntitlementClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration, ClientConfigurator clientConfigurator) {
        this(authenticationDetailsProvider, configuration, clientConfigurator, new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    public TransferApplianceEntitlementClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration, ClientConfigurator clientConfigurator, RequestSignerFactory defaultRequestSignerFactory) {
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory, new ArrayList<ClientConfigurator>());
    }

    public TransferApplianceEntitlementClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration, ClientConfigurator clientConfigurator, RequestSignerFactory defaultRequestSignerFactory, List<ClientConfigurator> additionalClientConfigurators) {
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory, additionalClientConfigurators, null);
    }

    public TransferApplianceEntitlementClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration, ClientConfigurator clientConfigurator, RequestSignerFactory defaultRequestSignerFactory, List<ClientConfigurator> additionalClientConfigurators, String endpoint) {

        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory, DefaultRequestSignerFactory.createDefaultRequestSignerFactories(), additionalClientConfigurators, endpoint);
    }

    /**
     * Order matters here: the RestClient must exist before setRegion or setEndpoint is called,
     * because both write the endpoint into it.
     */
    public TransferApplianceEntitlementClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration, ClientConfigurator clientConfigurator, RequestSignerFactory defaultRequestSignerFactory, Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories, List<ClientConfigurator> additionalClientConfigurators, String endpoint) {
        this.authenticationDetailsProvider = authenticationDetailsProvider;

        RestClientFactory restClientFactory = RestClientFactoryBuilder.builder()
                .clientConfigurator(clientConfigurator)
                .additionalClientConfigurators(additionalClientConfigurators)
                .build();

        // Default signer used for requests; the per-strategy signers below are passed alongside it
        // to the RestClient factory.
        RequestSigner defaultRequestSigner = defaultRequestSignerFactory.createRequestSigner(SERVICE, this.authenticationDetailsProvider);
        Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();
        // Per-strategy signers are only built for BasicAuthenticationDetailsProvider instances;
        // for any other provider the map stays empty.
        if (this.authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            for (SigningStrategy s : SigningStrategy.values()) {
                // The map must hold a factory for every SigningStrategy value; a missing entry
                // returns null here and the call throws NullPointerException.
                requestSigners.put(s, signingStrategyRequestSignerFactories.get(s).createRequestSigner(SERVICE, authenticationDetailsProvider));
            }
        }

        // A null configuration is passed through as is, which the builder treats as using
        // defaults.
        this.client = restClientFactory.create(defaultRequestSigner, requestSigners, configuration);

        // A provider that also supplies a region sets the endpoint first; if that region has no
        // known endpoint for SERVICE, setRegion throws IllegalArgumentException out of the
        // constructor.
        if (this.authenticationDetailsProvider instanceof RegionProvider) {
            RegionProvider provider = (RegionProvider) this.authenticationDetailsProvider;
            if (provider.getRegion() != null) {
                setRegion(provider.getRegion());
                if (endpoint != null) {
                    LOG.info("Authentication details provider configured for region '{}', but endpoint specifically set to '{}'. Using endpoint setting instead of region.", provider.getRegion(), endpoint);
                }
            }
        }
        // Applied after the region so an explicit endpoint always replaces the region-derived one,
        // as the log line above announces.
        if (endpoint != null) {
            this.setEndpoint(endpoint);
        }
    }

    /**
     * Builder class to build TransferApplianceEntitlementClient instances.
     */
    public static class Builder extends RegionalClientBuilder<Builder, TransferApplianceEntitlementClient> {

        /**
         * Private so instances come from builder(); the signer factory defaults to STANDARD and
         * can be changed through the inherited builder fields before build.
         */
        private Builder(Service service) {
            super(service);
            super.requestSignerFactory = new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        /**
         * Build the client with any (optional) parameters set. Credentials and other required parameters are
         * supplied at this, build time.
         *
         * @param authenticationDetailsProvider the credentials to use in the client.
         * @return the client built.
         */
        @Override
        public TransferApplianceEntitlementClient build(@NonNull AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            // Explicit check alongside @NonNull so a null provider fails with a named
            // NullPointerException before any client resources are created.
            if (authenticationDetailsProvider == null) {
                throw new NullPointerException("authenticationDetailsProvider");
            }
            // configuration can be null.  This is ok - this means that defaults should be used.
            return new TransferApplianceEntitlementClient(
                    authenticationDetailsProvider, configuration, clientConfigurator, requestSignerFactory,
                    signingStrategyRequestSignerFactories,
                    additionalClientConfigurators, endpoint);
        }
    }

    /**
     * Each call returns a new Builder bound to SERVICE, so builders hold no shared state.
     */
    public static Builder builder() {
        return new Builder(SERVICE);
    }

    @Override
    public void setEndpoint(String endpoint) {
        LOG.info("Setting endpoint to {}", endpoint);
        // Only changes the shared RestClient, so it affects all later calls of every operation on
        // this instance.
        client.setEndpoint(endpoint);
    }

    @Override
    public void setRegion(Region region) {
        // Guava Optional; it is absent when the region has no known endpoint for this service.
        Optional<String> endpoint = region.getEndpoint(SERVICE);
        if (endpoint.isPresent()) {
            setEndpoint(endpoint.get());
        } else {
            // A known region without an endpoint for this service is rejected rather than silently
            // left on the previous endpoint.
            throw new IllegalArgumentException("Endpoint for " + SERVICE + " is not known in region " + region);
        }
    }

    @Override
    public void setRegion(String regionId) {
        // Lower-cased with Locale.ENGLISH so the result does not depend on the default locale;
        // 'US-PHOENIX-1' becomes 'us-phoenix-1' before lookup, and a null regionId throws
        // NullPointerException here.
        regionId = regionId.toLowerCase(Locale.ENGLISH);
        try {
            // fromRegionId throws IllegalArgumentException for an unknown id, which sends control
            // to the fallback below.
            Region region = Region.fromRegionId(regionId);
            setRegion(region);
        } catch (IllegalArgumentException e) {
            LOG.info("Unknown regionId '{}', falling back to default endpoint format", regionId);
            // Builds the endpoint from SERVICE and the lower-cased region id alone, so any unknown
            // id yields an endpoint without being checked here.
            String endpoint = Region.formatDefaultRegionEndpoint(SERVICE, regionId);
            setEndpoint(endpoint);
        }
    }

    @Override
    public void close() {
        // Closes the shared RestClient; this instance should not be used for further calls
        // afterwards.
        client.close();
    }

    @Override
    public DeleteTransferApplianceEntitlementResponse deleteTransferApplianceEntitlement(DeleteTransferApplianceEntitlementRequest request) {
        LOG.trace("Called deleteTransferApplianceEntitlement");
        // The interceptor may return a different request object, so the variable is reassigned and
        // every later step, including retries, uses the intercepted request.
        request = DeleteTransferApplianceEntitlementConverter.interceptRequest(request);
        // Built once outside the retry loop, so both attempts send the same invocation; any auth
        // refresh is picked up by the signer rather than by rebuilding it.
        WrappedInvocationBuilder ib = DeleteTransferApplianceEntitlementConverter.fromRequest(
                    client,
                    request);
        // The transformer is applied only to a response that did not throw, so a failed call never
        // reaches it.
        Function<javax.ws.rs.core.Response, DeleteTransferApplianceEntitlementResponse> transformer = DeleteTransferApplianceEntitlementConverter.fromResponse();

        // Counts failed attempts; see MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS for the
        // two-call limit.
        int attempts = 0;
        while (true) {
            try {
                // Entitlement deletion is sent as HTTP DELETE with no body.
                javax.ws.rs.core.Response response = client.delete(ib, request);
                return transformer.apply(response);
            } catch (BmcException e) {
                // The counter is checked before the helper, so with && short-circuiting the
                // provider is refreshed only when another attempt will actually follow; on the
                // second failure no refresh happens.
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS &&
                        canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    continue;
                }
                // Any other status, or a 401 with a non-refreshable provider, is rethrown
                // unchanged on the first failure.
                throw e;
            }
        }
    }

    @Override
    public GetBillingStatusResponse getBillingStatus(GetBillingStatusRequest request) {
        LOG.trace("Called getBillingStatus");
        request = GetBillingStatusConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = GetBillingStatusConverter.fromRequest(
                    client,
                    request);
        Function<javax.ws.rs.core.Response, GetBillingStatusResponse> transformer = GetBillingStatusConverter.fromResponse();

        int attempts = 0;
        while (true) {
            try {
                // Billing status is read with HTTP GET; the retry handling below matches
                // deleteTransferApplianceEntitlement.
                javax.ws.rs.core.Response response = client.get(ib, request);
                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS &&
                        canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    continue;
                }
                throw e;
            }
        }
    }

    @Override
    public GetPropertyOverrideResponse getPropertyOverride(GetPropertyOverrideRequest request) {
        LOG.trace("Called getPropertyOverride");
        request = GetPropertyOverrideConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = GetPropertyOverrideConverter.fromRequest(
                    client,
                    request);
        Function<javax.ws.rs.core.Response, GetPropertyOverrideResponse> transformer = GetPropertyOverrideConverter.fromResponse();

        int attempts = 0;
        while (true) {
            try {
                // Property overrides are fetched with a GET built by their own converter, which
                // decides the path and query parameters.
                javax.ws.rs.core.Response response = client.get(ib, request);
                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS &&
                        canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    continue;
                }
                throw e;
            }
        }
    }

    @Override
    public GetTransferApplianceEntitlementResponse getTransferApplianceEntitlement(GetTransferApplianceEntitlementRequest request) {
        LOG.trace("Called getTransferApplianceEntitlement");
        request = GetTransferApplianceEntitlementConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = GetTransferApplianceEntitlementConverter.fromRequest(
                    client,
                    request);
        Function<javax.ws.rs.core.Response, GetTransferApplianceEntitlementResponse> transformer = GetTransferApplianceEntitlementConverter.fromResponse();

        int attempts = 0;
        while (true) {
            try {
                // A single entitlement is fetched with GET; retries reuse the same invocation
                // builder and intercepted request.
                javax.ws.rs.core.Response response = client.get(ib, request);
                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS &&
                        canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    continue;
                }
                throw e;
            }
        }
    }

    @Override
    public ListBillingStatusResponse listBillingStatus(ListBillingStatusRequest request) {
        LOG.trace("Called listBillingStatus");
        request = ListBillingStatusConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = ListBillingStatusConverter.fromRequest(
                    client,
                    request);
        // The list transformer maps the raw response to a ListBillingStatusResponse; paging, if
        // any, is left to the converter and caller.
        Function<javax.ws.rs.core.Response, ListBillingStatusResponse> transformer = ListBillingStatusConverter.fromResponse();

        int attempts = 0;
        while (true) {
            try {
                javax.ws.rs.core.Response response = client.get(ib, request);
                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS &&
                        canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    continue;
                }
                throw e;
            }
        }
    }

    @Override
    public ListTransferApplianceEntitlementsResponse listTransferApplianceEntitlements(ListTransferApplianceEntitlementsRequest request) {
        LOG.trace("Called listTransferApplianceEntitlements");
        request = ListTransferApplianceEntitlementsConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = ListTransferApplianceEntitlementsConverter.fromRequest(
                    client,
                    request);
        Function<javax.ws.rs.core.Response, ListTransferApplianceEntitlementsResponse> transformer = ListTransferApplianceEntitlementsConverter.fromResponse();

        int attempts = 0;
        while (true) {
            try {
                // Entitlements are listed with GET; each call returns one response, and no paging
                // loop is done here.
                javax.ws.rs.core.Response response = client.get(ib, request);
                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS &&
                        canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    continue;
                }
                throw e;
            }
        }
    }

    @Override
    public UpdateTransferApplianceEntitlementResponse updateTransferApplianceEntitlement(UpdateTransferApplianceEntitlementRequest request) {
        LOG.trace("Called updateTransferApplianceEntitlement");
        request = UpdateTransferApplianceEntitlementConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = UpdateTransferApplianceEntitlementConverter.fromRequest(
                    client,
                    request);
        Function<javax.ws.rs.core.Response, UpdateTransferApplianceEntitlementResponse> transformer = UpdateTransferApplianceEntitlementConverter.fromResponse();

        int attempts = 0;
        while (true) {
            try {
                // Sent as HTTP PUT whose body is the request's update details; the same details
                // object is resent on the retry.
                javax.ws.rs.core.Response response = client.put(ib, request.getUpdateTransferApplianceEntitlementDetails(), request);
                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS &&
                        canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    continue;
                }
                throw e;
            }
        }
    }

    /**
     * If a request failed with an authentication error (401) and the auth provider supports refreshing,
     * refresh the provider so that the request can be retried.
     * @param e The BmcException thrown by a request.
     * @return true if the failed request may be retried, and false if it should not be retried.
     */
    private boolean canRetryRequestIfRefreshableAuthTokenUsed(BmcException e) {
        // Only status 401 qualifies, and only for a provider that implements
        // RefreshableOnNotAuthenticatedProvider; any other status or provider returns false.
        if (e.getStatusCode() == 401 && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {

            ((RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider)
                    .refresh();
            // refresh() is called before returning true, so the next attempt is signed with the
            // refreshed credentials.
            return true;
        }

        return false;
    }

    /**
     * Package-private accessor for the shared RestClient, which still holds the current endpoint
     * and signers.
     */
    RestClient getClient() {
        return this.client;
    }


}
