/*
 * Sends the list-shipping-vendors call to the service through a RestClient. The constructor builds
 * that client with a default signer and, for a BasicAuthenticationDetailsProvider, one signer per
 * SigningStrategy. listShippingVendors passes its request through ListShippingVendorsConverter to
 * build the invocation, sends a GET and converts the Response back. A BmcException is retried once
 * when it is a 401 and the provider can refresh; any other BmcException propagates.
 */
package com.oracle.pic.rhino;

import com.google.common.base.Function;
import com.oracle.bmc.ClientConfiguration;
import com.oracle.bmc.Service;
import com.oracle.bmc.Services;
import com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider;
import com.oracle.bmc.auth.BasicAuthenticationDetailsProvider;
import com.oracle.bmc.auth.RefreshableOnNotAuthenticatedProvider;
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
import com.oracle.pic.rhino.internal.http.ListShippingVendorsConverter;
import com.oracle.pic.rhino.requests.ListShippingVendorsRequest;
import com.oracle.pic.rhino.responses.ListShippingVendorsResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service client for ShippingVendors: signs each request and sends it to the endpoint set with setEndpoint.
 */
public class ShippingVendorsClient implements ShippingVendors {
    private static final Logger LOG = LoggerFactory.getLogger(ShippingVendorsClient.class);

    /**
     * Given to every signer factory, so each signer is created for this service.
     */
    public static final Service SERVICE = Services.create("SHIPPINGVENDORS", "datatransferservice");

    /**
     * Total attempts allowed: the first call plus one retry after a 401 with a refreshable provider.
     */
    private static final int MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS = 2;

    /**
     * Created in the constructor; setEndpoint, close and listShippingVendors all act on it.
     */
    private final RestClient client;
    /**
     * Held for the 401 check and the refresh in canRetryRequestIfRefreshableAuthTokenUsed.
     */
    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;

    public ShippingVendorsClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration) {
        // Defaults to no client configurator and a STANDARD-strategy signer factory.
        this(authenticationDetailsProvider, configuration, null, new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    public ShippingVendorsClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration,
            ClientConfigurator clientConfigurator, RequestSignerFactory defaultRequestSignerFactory) {
        this.authenticationDetailsProvider = authenticationDetailsProvider;
        // A null configurator from the short constructor is passed through unchanged, along with
        // an empty list of additional configurators.
        RestClientFactory restClientFactory = RestClientFactoryBuilder.builder()
                .clientConfigurator(clientConfigurator)
                .additionalClientConfigurators(new ArrayList<ClientConfigurator>())
                .build();
        RequestSigner defaultRequestSigner =
                defaultRequestSignerFactory.createRequestSigner(SERVICE, authenticationDetailsProvider);
        Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();
        // For any other provider type the map stays empty, and only the default signer reaches the
        // RestClient.
        if (authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            Map<SigningStrategy, RequestSignerFactory> factories = DefaultRequestSignerFactory.createDefaultRequestSignerFactories();
            for (SigningStrategy s : SigningStrategy.values()) {
                // Each strategy's signer comes from the default factory registered for that
                // strategy.
                requestSigners.put(s, factories.get(s).createRequestSigner(SERVICE, authenticationDetailsProvider));
            }
        }
        this.client = restClientFactory.create(defaultRequestSigner, requestSigners, configuration);
    }

    @Override
    public void setEndpoint(String endpoint) {
        // Logged at info level before it is applied to the RestClient.
        LOG.info("Setting endpoint to {}", endpoint);
        client.setEndpoint(endpoint);
    }

    @Override
    public void close() {
        client.close();
    }

    @Override
    public ListShippingVendorsResponse listShippingVendors(ListShippingVendorsRequest request) {
        // Later steps use the request that interceptRequest returns, not the argument.
        request = ListShippingVendorsConverter.interceptRequest(request);
        // Built once, so a retry sends the same invocation.
        WrappedInvocationBuilder ib = ListShippingVendorsConverter.fromRequest(client, request);
        Function<Response, ListShippingVendorsResponse> transformer = ListShippingVendorsConverter.fromResponse();
        // Counts failures against the limit of 2. A first 401 with a refreshable provider makes
        // attempts 1, triggers a refresh and loops; a second failure makes it 2 and rethrows with
        // no further refresh.
        int attempts = 0;
        while (true) {
            try {
                // A GET with no body; a BmcException from the transformer is caught in the same
                // way as one from the send.
                Response response = client.get(ib, request);
                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts >= MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS || !canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    throw e;
                }
            }
        }
    }

    /**
     * True only for a 401 with a provider that can refresh; the refresh happens here.
     */
    private boolean canRetryRequestIfRefreshableAuthTokenUsed(BmcException e) {
        // Refreshes before returning true, so every retry that is allowed follows exactly one
        // refresh.
        if (e.getStatusCode() == 401 && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            ((RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider).refresh();
            return true;
        }
        return false;
    }
}
