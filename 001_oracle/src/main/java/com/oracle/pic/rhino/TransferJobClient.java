/*
 * Sends the six transfer job calls through one signed RestClient and turns each HTTP response into
 * a typed response object. The constructor builds that RestClient from the configuration, a
 * default signer and, for basic providers, one signer per signing strategy. setEndpoint decides
 * where later calls go, and close shuts the RestClient. Every call follows the same path: the
 * converter may replace the request, builds the invocation once, sends it with the method for that
 * operation and transforms the reply. After a 401, it refreshes and retries once, but only when
 * the provider can refresh.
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
import com.oracle.pic.rhino.internal.http.ChangeTransferJobCompartmentConverter;
import com.oracle.pic.rhino.internal.http.CreateTransferJobConverter;
import com.oracle.pic.rhino.internal.http.DeleteTransferJobConverter;
import com.oracle.pic.rhino.internal.http.GetTransferJobConverter;
import com.oracle.pic.rhino.internal.http.ListTransferJobsConverter;
import com.oracle.pic.rhino.internal.http.UpdateTransferJobConverter;
import com.oracle.pic.rhino.requests.ChangeTransferJobCompartmentRequest;
import com.oracle.pic.rhino.requests.CreateTransferJobRequest;
import com.oracle.pic.rhino.requests.DeleteTransferJobRequest;
import com.oracle.pic.rhino.requests.GetTransferJobRequest;
import com.oracle.pic.rhino.requests.ListTransferJobsRequest;
import com.oracle.pic.rhino.requests.UpdateTransferJobRequest;
import com.oracle.pic.rhino.responses.ChangeTransferJobCompartmentResponse;
import com.oracle.pic.rhino.responses.CreateTransferJobResponse;
import com.oracle.pic.rhino.responses.DeleteTransferJobResponse;
import com.oracle.pic.rhino.responses.GetTransferJobResponse;
import com.oracle.pic.rhino.responses.ListTransferJobsResponse;
import com.oracle.pic.rhino.responses.UpdateTransferJobResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service client for TransferJob: signs each request and sends it to the endpoint set with setEndpoint.
 */
public class TransferJobClient implements TransferJob {
    /**
     * Used only by setEndpoint, to log the new endpoint.
     */
    private static final Logger LOG = LoggerFactory.getLogger(TransferJobClient.class);

    /**
     * Service identity passed to every signer factory in the constructor, so all signers are made
     * for this one service.
     */
    public static final Service SERVICE = Services.create("TRANSFERJOB", "datatransferservice");

    /**
     * Total attempts allowed: the first call plus one retry after a 401 with a refreshable provider.
     */
    private static final int MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS = 2;

    /**
     * The single transport that all six calls share; setEndpoint changes its target and close
     * releases it.
     */
    private final RestClient client;
    /**
     * Kept so the retry check can test whether the provider can refresh after a 401.
     */
    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;

    /**
     * Passes a null client configurator and a default signer factory that uses the standard
     * signing strategy.
     */
    public TransferJobClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration) {
        this(authenticationDetailsProvider, configuration, null, new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    public TransferJobClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration,
            ClientConfigurator clientConfigurator, RequestSignerFactory defaultRequestSignerFactory) {
        // Stored before anything else, because the retry check later casts this same object.
        this.authenticationDetailsProvider = authenticationDetailsProvider;
        // Uses the given configurator, which is null from the short constructor, plus an empty
        // list of extra configurators.
        RestClientFactory restClientFactory = RestClientFactoryBuilder.builder()
                .clientConfigurator(clientConfigurator)
                .additionalClientConfigurators(new ArrayList<ClientConfigurator>())
                .build();
        // The caller's factory builds the default signer for this service and provider.
        RequestSigner defaultRequestSigner =
                defaultRequestSignerFactory.createRequestSigner(SERVICE, authenticationDetailsProvider);
        Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();
        // Only basic providers get one signer per strategy; for any other provider the map stays
        // empty, and the RestClient receives only the default signer.
        if (authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            Map<SigningStrategy, RequestSignerFactory> factories = DefaultRequestSignerFactory.createDefaultRequestSignerFactories();
            for (SigningStrategy s : SigningStrategy.values()) {
                // Adds one signer for every SigningStrategy value, each made by that strategy's
                // default factory.
                requestSigners.put(s, factories.get(s).createRequestSigner(SERVICE, authenticationDetailsProvider));
            }
        }
        this.client = restClientFactory.create(defaultRequestSigner, requestSigners, configuration);
    }

    @Override
    public void setEndpoint(String endpoint) {
        // The endpoint is logged at info level before it is applied to the shared RestClient.
        LOG.info("Setting endpoint to {}", endpoint);
        client.setEndpoint(endpoint);
    }

    @Override
    public void close() {
        client.close();
    }

    @Override
    public CreateTransferJobResponse createTransferJob(CreateTransferJobRequest request) {
        // The converter's result replaces the argument, so every later step uses the intercepted
        // request, including the details read on each attempt.
        request = CreateTransferJobConverter.interceptRequest(request);
        // Built once before the loop, so a retry resends this same invocation.
        WrappedInvocationBuilder ib = CreateTransferJobConverter.fromRequest(client, request);
        Function<Response, CreateTransferJobResponse> transformer = CreateTransferJobConverter.fromResponse();
        // Trace with the limit of 2: the first BmcException raises this to 1, and since 1 < 2 a
        // refreshable 401 loops back; a second failure raises it to 2, and the exception is
        // thrown.
        int attempts = 0;
        while (true) {
            try {
                // POST whose body is the request's create details.
                Response response = client.post(ib, request.getCreateTransferJobDetails(), request);
                return transformer.apply(response);
            } catch (BmcException e) {
                // Because of short-circuiting, the refresh check is skipped once the limit is
                // reached, so a final failure never triggers a refresh. A non-401 error, or a 401
                // with a provider that cannot refresh, is thrown at once.
                if (++attempts >= MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS || !canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    throw e;
                }
            }
        }
    }

    @Override
    public GetTransferJobResponse getTransferJob(GetTransferJobRequest request) {
        request = GetTransferJobConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = GetTransferJobConverter.fromRequest(client, request);
        Function<Response, GetTransferJobResponse> transformer = GetTransferJobConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // GET with no body, under the same one-retry rule as create.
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
    public ListTransferJobsResponse listTransferJobs(ListTransferJobsRequest request) {
        request = ListTransferJobsConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = ListTransferJobsConverter.fromRequest(client, request);
        Function<Response, ListTransferJobsResponse> transformer = ListTransferJobsConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // The same GET pattern, differing from getTransferJob only in its converter and
                // response type.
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
    public UpdateTransferJobResponse updateTransferJob(UpdateTransferJobRequest request) {
        request = UpdateTransferJobConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = UpdateTransferJobConverter.fromRequest(client, request);
        Function<Response, UpdateTransferJobResponse> transformer = UpdateTransferJobConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // PUT whose body is the request's update details; a retry sends the same details
                // again.
                Response response = client.put(ib, request.getUpdateTransferJobDetails(), request);
                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts >= MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS || !canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    throw e;
                }
            }
        }
    }

    @Override
    public DeleteTransferJobResponse deleteTransferJob(DeleteTransferJobRequest request) {
        request = DeleteTransferJobConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = DeleteTransferJobConverter.fromRequest(client, request);
        Function<Response, DeleteTransferJobResponse> transformer = DeleteTransferJobConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // DELETE with no body; a refreshable 401 leads to one more DELETE of the same
                // invocation.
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
    public ChangeTransferJobCompartmentResponse changeTransferJobCompartment(ChangeTransferJobCompartmentRequest request) {
        request = ChangeTransferJobCompartmentConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = ChangeTransferJobCompartmentConverter.fromRequest(client, request);
        Function<Response, ChangeTransferJobCompartmentResponse> transformer = ChangeTransferJobCompartmentConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // POST whose body is the request's compartment-change details, with the same retry
                // limit as the other calls.
                Response response = client.post(ib, request.getChangeTransferJobCompartmentDetails(), request);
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
        // The refresh runs before true is returned, so the next attempt is sent with the refreshed
        // credentials.
        if (e.getStatusCode() == 401 && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            ((RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider).refresh();
            return true;
        }
        // Any other status, or a provider that cannot refresh, ends the retry loop and the caller
        // rethrows.
        return false;
    }
}
