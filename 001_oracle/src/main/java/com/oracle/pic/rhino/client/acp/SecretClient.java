/*
 * Implements Secret in the same way TransferPackageClient implements TransferPackage. One signed
 * RestClient is built in the constructor. The create, list, retrieve and update calls each
 * intercept the request, build the invocation once, send it and convert the Response. Each retries
 * once after a 401, and only when the provider can refresh. Two region setters resolve a region to
 * an endpoint and pass it to setEndpoint, so requests go to whichever endpoint was set last by
 * either path. There is only the four-argument constructor, so callers always supply the
 * configurator and the default signer factory.
 */
package com.oracle.pic.rhino.client.acp;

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
import com.google.common.base.Optional;
import com.oracle.bmc.Region;
import com.oracle.pic.rhino.client.acp.internal.http.CreateSecretConverter;
import com.oracle.pic.rhino.client.acp.internal.http.ListSecretsConverter;
import com.oracle.pic.rhino.client.acp.internal.http.RetrieveSecretConverter;
import com.oracle.pic.rhino.client.acp.internal.http.UpdateSecretConverter;
import com.oracle.pic.rhino.client.acp.requests.CreateSecretRequest;
import com.oracle.pic.rhino.client.acp.requests.ListSecretsRequest;
import com.oracle.pic.rhino.client.acp.requests.RetrieveSecretRequest;
import com.oracle.pic.rhino.client.acp.requests.UpdateSecretRequest;
import com.oracle.pic.rhino.client.acp.responses.CreateSecretResponse;
import com.oracle.pic.rhino.client.acp.responses.ListSecretsResponse;
import com.oracle.pic.rhino.client.acp.responses.RetrieveSecretResponse;
import com.oracle.pic.rhino.client.acp.responses.UpdateSecretResponse;
import java.util.Locale;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service client for Secret: signs each request and sends it to the endpoint set with setEndpoint.
 */
public class SecretClient implements Secret {
    private static final Logger LOG = LoggerFactory.getLogger(SecretClient.class);

    /**
     * Used to bind every signer in the constructor and, in setRegion, as the key for the region's
     * endpoint lookup and the default endpoint pattern.
     */
    public static final Service SERVICE = Services.create("SECRET", "datatransferservice");

    /**
     * Total attempts allowed: the first call plus one retry after a 401 with a refreshable provider.
     */
    private static final int MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS = 2;

    /**
     * Created once in the constructor; every operation and both endpoint paths go through it.
     */
    private final RestClient client;
    /**
     * Kept so the retry check can test, at failure time, whether the provider can refresh.
     */
    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;

    /**
     * Built the same way as TransferPackageClient: the default signer comes from the caller's
     * factory, and per-strategy signers are added only for Basic providers.
     */
    public SecretClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration,
            ClientConfigurator clientConfigurator, RequestSignerFactory defaultRequestSignerFactory) {
        this.authenticationDetailsProvider = authenticationDetailsProvider;
        RestClientFactory restClientFactory = RestClientFactoryBuilder.builder()
                .clientConfigurator(clientConfigurator)
                .additionalClientConfigurators(new ArrayList<ClientConfigurator>())
                .build();
        RequestSigner defaultRequestSigner =
                defaultRequestSignerFactory.createRequestSigner(SERVICE, authenticationDetailsProvider);
        Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();
        // For any other provider the map stays empty and the RestClient gets only the default
        // signer.
        if (authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            Map<SigningStrategy, RequestSignerFactory> factories = DefaultRequestSignerFactory.createDefaultRequestSignerFactories();
            for (SigningStrategy s : SigningStrategy.values()) {
                requestSigners.put(s, factories.get(s).createRequestSigner(SERVICE, authenticationDetailsProvider));
            }
        }
        this.client = restClientFactory.create(defaultRequestSigner, requestSigners, configuration);
    }

    @Override
    public void setEndpoint(String endpoint) {
        LOG.info("Setting endpoint to {}", endpoint);
        client.setEndpoint(endpoint);
    }

    @Override
    public void close() {
        client.close();
    }

    @Override
    public void setRegion(Region region) {
        // An absent value means this region has no known endpoint for SERVICE. That raises
        // IllegalArgumentException and leaves the current endpoint unchanged.
        Optional<String> endpoint = region.getEndpoint(SERVICE);
        if (!endpoint.isPresent()) {
            throw new IllegalArgumentException("Endpoint for " + SERVICE + " is not known in region " + region);
        }
        setEndpoint(endpoint.get());
    }

    @Override
    public void setRegion(String regionId) {
        // Lowercased with a fixed English locale so the result does not depend on the JVM default
        // locale, such as the Turkish dotted and dotless i. A null regionId throws
        // NullPointerException here.
        regionId = regionId.toLowerCase(Locale.ENGLISH);
        try {
            // This catch covers two cases: fromRegionId rejecting an id it does not know, and
            // setRegion(Region) throwing because a known region lacks an endpoint for SERVICE.
            setRegion(Region.fromRegionId(regionId));
        } catch (IllegalArgumentException e) {
            // In either failed case, the endpoint is built from the default pattern for SERVICE
            // and the lowercased id.
            setEndpoint(Region.formatDefaultRegionEndpoint(SERVICE, regionId));
        }
    }

    @Override
    public CreateSecretResponse createSecret(CreateSecretRequest request) {
        // The intercepted request is the one used for the body and the send below.
        request = CreateSecretConverter.interceptRequest(request);
        // Built once outside the loop, so a retry after a refresh resends the same invocation.
        WrappedInvocationBuilder ib = CreateSecretConverter.fromRequest(client, request);
        Function<Response, CreateSecretResponse> transformer = CreateSecretConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // The POST body is the create-secret details.
                Response response = client.post(ib, request.getCreateSecretDetails(), request);
                return transformer.apply(response);
            } catch (BmcException e) {
                // Same rule as the other clients: the first 401 with a refreshable provider brings
                // attempts to 1 and triggers a refresh and a resend. A second failure brings it to
                // 2 and throws without refreshing.
                if (++attempts >= MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS || !canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    throw e;
                }
            }
        }
    }

    @Override
    public ListSecretsResponse listSecrets(ListSecretsRequest request) {
        request = ListSecretsConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = ListSecretsConverter.fromRequest(client, request);
        Function<Response, ListSecretsResponse> transformer = ListSecretsConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // A GET with no body; only a refreshable 401 leads to a second send.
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
    public RetrieveSecretResponse retrieveSecret(RetrieveSecretRequest request) {
        request = RetrieveSecretConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = RetrieveSecretConverter.fromRequest(client, request);
        Function<Response, RetrieveSecretResponse> transformer = RetrieveSecretConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // Retrieve is a plain GET as well; everything sent comes from the request and its
                // invocation.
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
    public UpdateSecretResponse updateSecret(UpdateSecretRequest request) {
        request = UpdateSecretConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = UpdateSecretConverter.fromRequest(client, request);
        Function<Response, UpdateSecretResponse> transformer = UpdateSecretConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // The PUT body comes from the put details getter, not from a details getter named
                // like the create call's.
                Response response = client.put(ib, request.getUpdateSecretPutDetails(), request);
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
        // Both a 401 and a refreshable provider are required; in that case refresh runs here,
        // before the caller resends.
        if (e.getStatusCode() == 401 && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            ((RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider).refresh();
            return true;
        }
        return false;
    }
}
