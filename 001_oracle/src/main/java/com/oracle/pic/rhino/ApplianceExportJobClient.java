/*
 * Sends appliance export job operations to the service through the SDK's RestClient, and retries
 * once when authentication fails with a provider that can refresh. The constructor builds a
 * default request signer and, for a BasicAuthenticationDetailsProvider, one signer per
 * SigningStrategy; it hands them to a RestClientFactory together with the configuration. Each
 * operation passes its request through the matching converter's interceptRequest and builds the
 * invocation with fromRequest. It sends the request with that operation's HTTP verb and turns the
 * Response into the typed result with fromResponse. The RestClient and the provider are the only
 * state, and all calls share them.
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
import com.oracle.pic.rhino.internal.http.CreateApplianceExportJobConverter;
import com.oracle.pic.rhino.internal.http.DeleteApplianceExportJobConverter;
import com.oracle.pic.rhino.internal.http.GetApplianceExportJobConverter;
import com.oracle.pic.rhino.internal.http.ListApplianceExportJobsConverter;
import com.oracle.pic.rhino.internal.http.UpdateApplianceExportJobConverter;
import com.oracle.pic.rhino.requests.CreateApplianceExportJobRequest;
import com.oracle.pic.rhino.requests.DeleteApplianceExportJobRequest;
import com.oracle.pic.rhino.requests.GetApplianceExportJobRequest;
import com.oracle.pic.rhino.requests.ListApplianceExportJobsRequest;
import com.oracle.pic.rhino.requests.UpdateApplianceExportJobRequest;
import com.oracle.pic.rhino.responses.CreateApplianceExportJobResponse;
import com.oracle.pic.rhino.responses.DeleteApplianceExportJobResponse;
import com.oracle.pic.rhino.responses.GetApplianceExportJobResponse;
import com.oracle.pic.rhino.responses.ListApplianceExportJobsResponse;
import com.oracle.pic.rhino.responses.UpdateApplianceExportJobResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service client for ApplianceExportJob: signs each request and sends it to the endpoint set with setEndpoint.
 */
public class ApplianceExportJobClient implements ApplianceExportJob {
    /**
     * Used only by setEndpoint.
     */
    private static final Logger LOG = LoggerFactory.getLogger(ApplianceExportJobClient.class);

    /**
     * Passed to each signer factory so that the signers are created for this service.
     */
    public static final Service SERVICE = Services.create("APPLIANCEEXPORTJOB", "datatransferservice");

    /**
     * Total attempts allowed: the first call plus one retry after a 401 with a refreshable provider.
     */
    private static final int MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS = 2;

    /**
     * Built once by the constructor and shared by every operation; it receives the endpoint given
     * to setEndpoint.
     */
    private final RestClient client;
    /**
     * Kept only so that canRetryRequestIfRefreshableAuthTokenUsed can test its type and call
     * refresh after a 401.
     */
    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;

    public ApplianceExportJobClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration) {
        // The short constructor supplies a null configurator and a STANDARD-strategy factory for
        // the default signer.
        this(authenticationDetailsProvider, configuration, null, new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    public ApplianceExportJobClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration,
            ClientConfigurator clientConfigurator, RequestSignerFactory defaultRequestSignerFactory) {
        this.authenticationDetailsProvider = authenticationDetailsProvider;
        // Receives the caller's configurator, which is null when the short constructor is used,
        // and an empty list of additional configurators.
        RestClientFactory restClientFactory = RestClientFactoryBuilder.builder()
                .clientConfigurator(clientConfigurator)
                .additionalClientConfigurators(new ArrayList<ClientConfigurator>())
                .build();
        // Made from the factory the caller passed, for this service and provider, and handed to
        // the RestClient for every provider type.
        RequestSigner defaultRequestSigner =
                defaultRequestSignerFactory.createRequestSigner(SERVICE, authenticationDetailsProvider);
        Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();
        // Only a BasicAuthenticationDetailsProvider gets per-strategy signers; any other provider
        // leaves the map empty, so the RestClient receives just the default signer.
        if (authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            Map<SigningStrategy, RequestSignerFactory> factories = DefaultRequestSignerFactory.createDefaultRequestSignerFactories();
            for (SigningStrategy s : SigningStrategy.values()) {
                // Adds one signer for each SigningStrategy value, each made by the default factory
                // registered for that strategy.
                requestSigners.put(s, factories.get(s).createRequestSigner(SERVICE, authenticationDetailsProvider));
            }
        }
        this.client = restClientFactory.create(defaultRequestSigner, requestSigners, configuration);
    }

    @Override
    public void setEndpoint(String endpoint) {
        // The endpoint is logged at info level before it is applied.
        LOG.info("Setting endpoint to {}", endpoint);
        client.setEndpoint(endpoint);
    }

    @Override
    public void close() {
        // Implements AutoCloseable, so the client can be used in a try-with-resources block.
        client.close();
    }

    @Override
    public CreateApplianceExportJobResponse createApplianceExportJob(CreateApplianceExportJobRequest request) {
        // The request returned by interceptRequest replaces the argument, and it is the one that
        // is built, sent and sent again on a retry.
        request = CreateApplianceExportJobConverter.interceptRequest(request);
        // Built once and reused unchanged if the call is retried.
        WrappedInvocationBuilder ib = CreateApplianceExportJobConverter.fromRequest(client, request);
        // Applied inside the try, so a BmcException thrown while converting the Response counts as
        // a failed attempt, just like a send failure.
        Function<Response, CreateApplianceExportJobResponse> transformer = CreateApplianceExportJobConverter.fromResponse();
        // Counts failed attempts against the limit of 2. Example: the first send fails with 401
        // under a refreshable provider, so attempts becomes 1, 1 < 2, the provider refreshes and
        // the loop sends again. If that send fails too, attempts becomes 2 and the exception is
        // rethrown with no second refresh, because || skips
        // canRetryRequestIfRefreshableAuthTokenUsed.
        int attempts = 0;
        while (true) {
            try {
                // POSTs the request's CreateApplianceExportJobDetails as the body; a retry posts
                // the same body again.
                Response response = client.post(ib, request.getCreateApplianceExportJobDetails(), request);
                return transformer.apply(response);
            } catch (BmcException e) {
                // Any other status, or a 401 with a provider that cannot refresh, is rethrown on
                // the first failure.
                if (++attempts >= MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS || !canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    throw e;
                }
            }
        }
    }

    @Override
    public GetApplianceExportJobResponse getApplianceExportJob(GetApplianceExportJobRequest request) {
        request = GetApplianceExportJobConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = GetApplianceExportJobConverter.fromRequest(client, request);
        Function<Response, GetApplianceExportJobResponse> transformer = GetApplianceExportJobConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // A GET with no body; retries follow the same rule as in createApplianceExportJob.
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
    public ListApplianceExportJobsResponse listApplianceExportJobs(ListApplianceExportJobsRequest request) {
        request = ListApplianceExportJobsConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = ListApplianceExportJobsConverter.fromRequest(client, request);
        Function<Response, ListApplianceExportJobsResponse> transformer = ListApplianceExportJobsConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // Also a GET; the list converter decides how the request's fields reach the call.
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
    public UpdateApplianceExportJobResponse updateApplianceExportJob(UpdateApplianceExportJobRequest request) {
        request = UpdateApplianceExportJobConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = UpdateApplianceExportJobConverter.fromRequest(client, request);
        Function<Response, UpdateApplianceExportJobResponse> transformer = UpdateApplianceExportJobConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // PUTs the update details; a retry after a 401 sends the same update a second
                // time.
                Response response = client.put(ib, request.getUpdateApplianceExportJobDetails(), request);
                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts >= MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS || !canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    throw e;
                }
            }
        }
    }

    @Override
    public DeleteApplianceExportJobResponse deleteApplianceExportJob(DeleteApplianceExportJobRequest request) {
        request = DeleteApplianceExportJobConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = DeleteApplianceExportJobConverter.fromRequest(client, request);
        Function<Response, DeleteApplianceExportJobResponse> transformer = DeleteApplianceExportJobConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // A DELETE with no body, under the same single-retry rule.
                Response response = client.delete(ib, request);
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
        // Decides on the status and the provider type alone; the refresh runs before true is
        // returned, once for each retry the loop allows.
        if (e.getStatusCode() == 401 && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            ((RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider).refresh();
            return true;
        }
        return false;
    }
}
