/*
 * Sends transfer appliance operations to the service through a RestClient built once in the
 * constructor. That client gets a default signer and, only for a
 * BasicAuthenticationDetailsProvider, one signer per SigningStrategy. Every operation follows the
 * same path: interceptRequest, fromRequest to build the invocation, a POST, GET, PUT or DELETE,
 * then fromResponse to build the typed result. A BmcException leads to one more attempt only when
 * it is a 401 and the provider can refresh. The RestClient and the provider are the only state,
 * and all calls share them.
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
import com.oracle.pic.rhino.internal.http.CreateTransferApplianceConverter;
import com.oracle.pic.rhino.internal.http.DeleteTransferApplianceConverter;
import com.oracle.pic.rhino.internal.http.GetTransferApplianceConverter;
import com.oracle.pic.rhino.internal.http.GetTransferApplianceEncryptionPassphraseConverter;
import com.oracle.pic.rhino.internal.http.ListTransferAppliancesConverter;
import com.oracle.pic.rhino.internal.http.UpdateTransferApplianceConverter;
import com.oracle.pic.rhino.requests.CreateTransferApplianceRequest;
import com.oracle.pic.rhino.requests.DeleteTransferApplianceRequest;
import com.oracle.pic.rhino.requests.GetTransferApplianceEncryptionPassphraseRequest;
import com.oracle.pic.rhino.requests.GetTransferApplianceRequest;
import com.oracle.pic.rhino.requests.ListTransferAppliancesRequest;
import com.oracle.pic.rhino.requests.UpdateTransferApplianceRequest;
import com.oracle.pic.rhino.responses.CreateTransferApplianceResponse;
import com.oracle.pic.rhino.responses.DeleteTransferApplianceResponse;
import com.oracle.pic.rhino.responses.GetTransferApplianceEncryptionPassphraseResponse;
import com.oracle.pic.rhino.responses.GetTransferApplianceResponse;
import com.oracle.pic.rhino.responses.ListTransferAppliancesResponse;
import com.oracle.pic.rhino.responses.UpdateTransferApplianceResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service client for TransferAppliance: signs each request and sends it to the endpoint set with setEndpoint.
 */
public class TransferApplianceClient implements TransferAppliance {
    /**
     * Used only by setEndpoint.
     */
    private static final Logger LOG = LoggerFactory.getLogger(TransferApplianceClient.class);

    /**
     * Identifies this service to each signer factory when the constructor creates the signers.
     */
    public static final Service SERVICE = Services.create("TRANSFERAPPLIANCE", "datatransferservice");

    /**
     * Total attempts allowed: the first call plus one retry after a 401 with a refreshable provider.
     */
    private static final int MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS = 2;

    /**
     * Made once in the constructor and used by every operation and by close.
     */
    private final RestClient client;
    /**
     * Kept for the 401 handling: its type decides whether a retry is allowed, and it is refreshed
     * before one.
     */
    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;

    public TransferApplianceClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration) {
        // The short constructor passes a null configurator and a STANDARD-strategy signer factory.
        this(authenticationDetailsProvider, configuration, null, new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    public TransferApplianceClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration,
            ClientConfigurator clientConfigurator, RequestSignerFactory defaultRequestSignerFactory) {
        this.authenticationDetailsProvider = authenticationDetailsProvider;
        // The caller's configurator, possibly null, goes in with an empty list of additional
        // configurators.
        RestClientFactory restClientFactory = RestClientFactoryBuilder.builder()
                .clientConfigurator(clientConfigurator)
                .additionalClientConfigurators(new ArrayList<ClientConfigurator>())
                .build();
        // Built from the factory the caller supplied and passed on for every provider type.
        RequestSigner defaultRequestSigner =
                defaultRequestSignerFactory.createRequestSigner(SERVICE, authenticationDetailsProvider);
        Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();
        // Per-strategy signers exist only for a BasicAuthenticationDetailsProvider; other
        // providers give the RestClient an empty map.
        if (authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            Map<SigningStrategy, RequestSignerFactory> factories = DefaultRequestSignerFactory.createDefaultRequestSignerFactories();
            for (SigningStrategy s : SigningStrategy.values()) {
                // One entry per SigningStrategy value, each signer made by the default factory for
                // that strategy.
                requestSigners.put(s, factories.get(s).createRequestSigner(SERVICE, authenticationDetailsProvider));
            }
        }
        this.client = restClientFactory.create(defaultRequestSigner, requestSigners, configuration);
    }

    @Override
    public void setEndpoint(String endpoint) {
        // The new endpoint is logged at info level first.
        LOG.info("Setting endpoint to {}", endpoint);
        client.setEndpoint(endpoint);
    }

    @Override
    public void close() {
        // close comes from AutoCloseable, so the client works in try-with-resources.
        client.close();
    }

    @Override
    public CreateTransferApplianceResponse createTransferAppliance(CreateTransferApplianceRequest request) {
        // From here on, the request that interceptRequest returns is used, including on a retry.
        request = CreateTransferApplianceConverter.interceptRequest(request);
        // The invocation is built once per call, not once per attempt.
        WrappedInvocationBuilder ib = CreateTransferApplianceConverter.fromRequest(client, request);
        // Applied inside the try, so a BmcException raised while converting the Response also
        // counts as a failed attempt.
        Function<Response, CreateTransferApplianceResponse> transformer = CreateTransferApplianceConverter.fromResponse();
        // Attempts are counted against the limit of 2. Example: a 401 with a refreshable provider
        // makes attempts 1, the provider is refreshed and the POST is sent again. A second failure
        // makes attempts 2 and rethrows at once, because || then skips
        // canRetryRequestIfRefreshableAuthTokenUsed and no second refresh happens.
        int attempts = 0;
        while (true) {
            try {
                // The body is an empty map; the content of the call comes from the invocation
                // built from the request.
                Response response = client.post(ib, java.util.Collections.emptyMap(), request);
                return transformer.apply(response);
            } catch (BmcException e) {
                // A non-401 error, or a 401 with a provider that cannot refresh, is rethrown on
                // the first attempt.
                if (++attempts >= MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS || !canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    throw e;
                }
            }
        }
    }

    @Override
    public GetTransferApplianceResponse getTransferAppliance(GetTransferApplianceRequest request) {
        request = GetTransferApplianceConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = GetTransferApplianceConverter.fromRequest(client, request);
        Function<Response, GetTransferApplianceResponse> transformer = GetTransferApplianceConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // A GET with no body, under the same single-retry rule as createTransferAppliance.
                Response response = client.get(ib, request);
                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts >= MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS || !canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    throw e;
                }
            }
        }
    }

    @Override
    public ListTransferAppliancesResponse listTransferAppliances(ListTransferAppliancesRequest request) {
        request = ListTransferAppliancesConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = ListTransferAppliancesConverter.fromRequest(client, request);
        Function<Response, ListTransferAppliancesResponse> transformer = ListTransferAppliancesConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // Also a GET, built by the list converter from the request.
                Response response = client.get(ib, request);
                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts >= MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS || !canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    throw e;
                }
            }
        }
    }

    @Override
    public UpdateTransferApplianceResponse updateTransferAppliance(UpdateTransferApplianceRequest request) {
        request = UpdateTransferApplianceConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = UpdateTransferApplianceConverter.fromRequest(client, request);
        Function<Response, UpdateTransferApplianceResponse> transformer = UpdateTransferApplianceConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // PUTs the request's update details; after a 401 and a refresh, the same update is
                // sent again.
                Response response = client.put(ib, request.getUpdateTransferApplianceDetails(), request);
                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts >= MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS || !canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    throw e;
                }
            }
        }
    }

    @Override
    public DeleteTransferApplianceResponse deleteTransferAppliance(DeleteTransferApplianceRequest request) {
        request = DeleteTransferApplianceConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = DeleteTransferApplianceConverter.fromRequest(client, request);
        Function<Response, DeleteTransferApplianceResponse> transformer = DeleteTransferApplianceConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // A DELETE with no body, retried at most once like the other calls.
                Response response = client.delete(ib, request);
                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts >= MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS || !canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    throw e;
                }
            }
        }
    }

    @Override
    public GetTransferApplianceEncryptionPassphraseResponse getTransferApplianceEncryptionPassphrase(GetTransferApplianceEncryptionPassphraseRequest request) {
        request = GetTransferApplianceEncryptionPassphraseConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = GetTransferApplianceEncryptionPassphraseConverter.fromRequest(client, request);
        Function<Response, GetTransferApplianceEncryptionPassphraseResponse> transformer = GetTransferApplianceEncryptionPassphraseConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // A GET like the other reads; its converter turns the Response into the passphrase
                // response.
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
        // Only status 401 together with a refreshable provider allows a retry; the refresh is done
        // here before true is returned.
        if (e.getStatusCode() == 401 && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            ((RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider).refresh();
            return true;
        }
        return false;
    }
}
