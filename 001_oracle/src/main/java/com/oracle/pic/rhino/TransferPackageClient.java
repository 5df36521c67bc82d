/*
 * Implements TransferPackage by turning each request into a signed HTTP call on one RestClient,
 * which the constructor builds. It gets a default signer and, for Basic providers only, one signer
 * for each signing strategy. Every operation takes the same path. The converter may replace the
 * request, the invocation is built from it once, and the call goes out with the matching HTTP
 * verb. The Response is then turned into the typed result by the converter's function. A
 * BmcException is rethrown unless it is the first failure and
 * canRetryRequestIfRefreshableAuthTokenUsed has just refreshed the credentials, in which case the
 * same invocation is sent once more.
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
import com.oracle.pic.rhino.internal.http.AttachDevicesToTransferPackageConverter;
import com.oracle.pic.rhino.internal.http.CreateTransferPackageConverter;
import com.oracle.pic.rhino.internal.http.DeleteTransferPackageConverter;
import com.oracle.pic.rhino.internal.http.DetachDevicesFromTransferPackageConverter;
import com.oracle.pic.rhino.internal.http.GetTransferPackageConverter;
import com.oracle.pic.rhino.internal.http.ListTransferPackagesConverter;
import com.oracle.pic.rhino.internal.http.UpdateTransferPackageConverter;
import com.oracle.pic.rhino.requests.AttachDevicesToTransferPackageRequest;
import com.oracle.pic.rhino.requests.CreateTransferPackageRequest;
import com.oracle.pic.rhino.requests.DeleteTransferPackageRequest;
import com.oracle.pic.rhino.requests.DetachDevicesFromTransferPackageRequest;
import com.oracle.pic.rhino.requests.GetTransferPackageRequest;
import com.oracle.pic.rhino.requests.ListTransferPackagesRequest;
import com.oracle.pic.rhino.requests.UpdateTransferPackageRequest;
import com.oracle.pic.rhino.responses.AttachDevicesToTransferPackageResponse;
import com.oracle.pic.rhino.responses.CreateTransferPackageResponse;
import com.oracle.pic.rhino.responses.DeleteTransferPackageResponse;
import com.oracle.pic.rhino.responses.DetachDevicesFromTransferPackageResponse;
import com.oracle.pic.rhino.responses.GetTransferPackageResponse;
import com.oracle.pic.rhino.responses.ListTransferPackagesResponse;
import com.oracle.pic.rhino.responses.UpdateTransferPackageResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service client for TransferPackage: signs each request and sends it to the endpoint set with setEndpoint.
 */
public class TransferPackageClient implements TransferPackage {
    /**
     * Used only by setEndpoint, so endpoint changes are the only thing this class logs.
     */
    private static final Logger LOG = LoggerFactory.getLogger(TransferPackageClient.class);

    /**
     * Passed to every createRequestSigner call in the constructor, so every signer this client
     * holds is bound to this service.
     */
    public static final Service SERVICE = Services.create("TRANSFERPACKAGE", "datatransferservice");

    /**
     * Total attempts allowed: the first call plus one retry after a 401 with a refreshable provider.
     */
    private static final int MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS = 2;

    /**
     * Created once in the constructor and shared by every operation; it holds the endpoint and the
     * signers, and close() closes it.
     */
    private final RestClient client;
    /**
     * Kept after construction so that, on a failed call, the retry check can ask whether this
     * provider can refresh itself.
     */
    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;

    /**
     * Passes a null configurator and a default signer factory using the STANDARD strategy. Since
     * the provider is Basic, the other constructor also builds the per-strategy signers.
     */
    public TransferPackageClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration) {
        this(authenticationDetailsProvider, configuration, null, new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    public TransferPackageClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration,
            ClientConfigurator clientConfigurator, RequestSignerFactory defaultRequestSignerFactory) {
        this.authenticationDetailsProvider = authenticationDetailsProvider;
        // The factory gets the caller's configurator, which may be null as the shorter constructor
        // passes, plus an empty list of extra configurators.
        RestClientFactory restClientFactory = RestClientFactoryBuilder.builder()
                .clientConfigurator(clientConfigurator)
                .additionalClientConfigurators(new ArrayList<ClientConfigurator>())
                .build();
        // Built from the caller's factory, not from the default factories used below, and handed
        // to the RestClient as its default signer.
        RequestSigner defaultRequestSigner =
                defaultRequestSignerFactory.createRequestSigner(SERVICE, authenticationDetailsProvider);
        // Stays empty when the provider is not Basic, so such a client is built with the default
        // signer alone.
        Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();
        if (authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            Map<SigningStrategy, RequestSignerFactory> factories = DefaultRequestSignerFactory.createDefaultRequestSignerFactories();
            // One signer for each SigningStrategy value, each from the default factory for that
            // strategy, all bound to SERVICE and to the same provider.
            for (SigningStrategy s : SigningStrategy.values()) {
                requestSigners.put(s, factories.get(s).createRequestSigner(SERVICE, authenticationDetailsProvider));
            }
        }
        this.client = restClientFactory.create(defaultRequestSigner, requestSigners, configuration);
    }

    @Override
    public void setEndpoint(String endpoint) {
        // Logged at info level before the client is changed, so the log shows every endpoint
        // switch.
        LOG.info("Setting endpoint to {}", endpoint);
        client.setEndpoint(endpoint);
    }

    @Override
    public void close() {
        // Closes the shared RestClient; operations are not expected to work after this.
        client.close();
    }

    @Override
    public CreateTransferPackageResponse createTransferPackage(CreateTransferPackageRequest request) {
        // The converter may hand back a different request. The returned one is used for building
        // the invocation, for the body and for the call itself.
        request = CreateTransferPackageConverter.interceptRequest(request);
        // Built once outside the loop, so a retry sends exactly the same invocation, with the same
        // path and headers.
        WrappedInvocationBuilder ib = CreateTransferPackageConverter.fromRequest(client, request);
        Function<Response, CreateTransferPackageResponse> transformer = CreateTransferPackageConverter.fromResponse();
        // Counts failed sends for this call only; it is local, so one call's retry never affects
        // another's.
        int attempts = 0;
        while (true) {
            try {
                // The POST body is the create details; the whole request is passed too, so the
                // client can see its other settings.
                Response response = client.post(ib, request.getCreateTransferPackageDetails(), request);
                return transformer.apply(response);
            } catch (BmcException e) {
                // The counter is bumped before the refresh check and || short-circuits. If the
                // first send returns 401 with a refreshable provider, attempts becomes 1 (below
                // 2), the provider refreshes and the loop repeats. If the second send also fails,
                // attempts becomes 2 and the call throws without refreshing again. Any other
                // status, or a provider that cannot refresh, throws after a single send.
                if (++attempts >= MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS || !canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    throw e;
                }
            }
        }
    }

    @Override
    public GetTransferPackageResponse getTransferPackage(GetTransferPackageRequest request) {
        request = GetTransferPackageConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = GetTransferPackageConverter.fromRequest(client, request);
        Function<Response, GetTransferPackageResponse> transformer = GetTransferPackageConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // A GET with no body; the request is passed so the client can read its settings.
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
    public ListTransferPackagesResponse listTransferPackages(ListTransferPackagesRequest request) {
        request = ListTransferPackagesConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = ListTransferPackagesConverter.fromRequest(client, request);
        Function<Response, ListTransferPackagesResponse> transformer = ListTransferPackagesConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // Like get, a GET with no body and the same one-retry-after-refresh rule.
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
    public UpdateTransferPackageResponse updateTransferPackage(UpdateTransferPackageRequest request) {
        request = UpdateTransferPackageConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = UpdateTransferPackageConverter.fromRequest(client, request);
        Function<Response, UpdateTransferPackageResponse> transformer = UpdateTransferPackageConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // The PUT body is the update details taken from the possibly intercepted request.
                Response response = client.put(ib, request.getUpdateTransferPackageDetails(), request);
                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts >= MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS || !canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    throw e;
                }
            }
        }
    }

    @Override
    public DeleteTransferPackageResponse deleteTransferPackage(DeleteTransferPackageRequest request) {
        request = DeleteTransferPackageConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = DeleteTransferPackageConverter.fromRequest(client, request);
        Function<Response, DeleteTransferPackageResponse> transformer = DeleteTransferPackageConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // A DELETE with no body; only a 401 with a refreshable provider leads to a second
                // send.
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
    public AttachDevicesToTransferPackageResponse attachDevicesToTransferPackage(AttachDevicesToTransferPackageRequest request) {
        request = AttachDevicesToTransferPackageConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = AttachDevicesToTransferPackageConverter.fromRequest(client, request);
        Function<Response, AttachDevicesToTransferPackageResponse> transformer = AttachDevicesToTransferPackageConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // The POST body is the attach-devices details.
                Response response = client.post(ib, request.getAttachDevicesDetails(), request);
                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts >= MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS || !canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    throw e;
                }
            }
        }
    }

    @Override
    public DetachDevicesFromTransferPackageResponse detachDevicesFromTransferPackage(DetachDevicesFromTransferPackageRequest request) {
        request = DetachDevicesFromTransferPackageConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = DetachDevicesFromTransferPackageConverter.fromRequest(client, request);
        Function<Response, DetachDevicesFromTransferPackageResponse> transformer = DetachDevicesFromTransferPackageConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // Detach is sent as a POST, with the detach-devices details as its body.
                Response response = client.post(ib, request.getDetachDevicesDetails(), request);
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
        // Both conditions must hold: a 401 from a provider that cannot refresh returns false, and
        // so does any other status, refreshable or not.
        if (e.getStatusCode() == 401 && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            ((RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider).refresh();
            // True sends the caller round its loop again, so the same invocation goes out after
            // the refresh has run.
            return true;
        }
        return false;
    }
}
