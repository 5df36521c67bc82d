/*
 * Exposes a blocking client for creating and fetching appliance hardware details over REST,
 * returning converted responses directly. Its constructors build a signed RestClient and then set
 * the endpoint, first from the provider's region and then from an explicit endpoint, which
 * overrides it. Each operation converts the request, builds the invocation once and sends it in a
 * loop. When a 401 arrives and the provider can refresh, the provider is refreshed and the same
 * invocation is sent again, within a fixed cap on attempts.
 */
package com.oracle.pic.rhino.client.ims;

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
import com.oracle.pic.rhino.client.ims.internal.http.CreateApplianceHWDetailConverter;
import com.oracle.pic.rhino.client.ims.internal.http.GetApplianceHWDetailConverter;
import com.oracle.pic.rhino.client.ims.requests.CreateApplianceHWDetailRequest;
import com.oracle.pic.rhino.client.ims.requests.GetApplianceHWDetailRequest;
import com.oracle.pic.rhino.client.ims.responses.CreateApplianceHWDetailResponse;
import com.oracle.pic.rhino.client.ims.responses.GetApplianceHWDetailResponse;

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
 * Each instance owns one RestClient and one auth provider, and both are shared by every call.
 */
public class ApplianceHWDetailClient implements ApplianceHWDetail {

    private static final Logger LOG = LoggerFactory.getLogger(ApplianceHWDetailClient.class);
    public static final Service SERVICE = Services.create("APPLIANCEHWDETAIL", "datatransferservice");

    /**
     * Caps the total number of sends per call, not the number of retries. With a value of 2 there
     * is at most one resend after the first 401.
     */
    private static final int MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS = 2;
    private final RestClient client;
    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;

    /**
     * Uses no client configuration; later constructors supply the remaining defaults.
     */
    public ApplianceHWDetailClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        this(authenticationDetailsProvider, null);
    }

    public ApplianceHWDetailClient(
            BasicAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration) {
        this(authenticationDetailsProvider, configuration, null);
    }

    public ApplianceHWDetailClient(
            BasicAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator) {
        // Defaults to a standard-strategy request signer factory.
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    public ApplianceHWDetailClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory) {
        // Starts with an empty list of additional configurators.
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                defaultRequestSignerFactory,
                new ArrayList<ClientConfigurator>());
    }

    public ApplianceHWDetailClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            List<ClientConfigurator> additionalClientConfigurators) {
        // A null endpoint leaves the endpoint to the provider's region, if any.
        this(authenticationDetailsProvider,
            configuration,
            clientConfigurator,
            defaultRequestSignerFactory,
            additionalClientConfigurators,
            null);
    }

    public ApplianceHWDetailClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint) {
        // Fills in the library's default signer factory for each signing strategy.
        this(authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                defaultRequestSignerFactory,
                DefaultRequestSignerFactory.createDefaultRequestSignerFactories(),
                additionalClientConfigurators,
                endpoint);
    }

    /**
     * If the provider is a BasicAuthenticationDetailsProvider, the factory map must hold an entry
     * for every SigningStrategy, because each lookup is called without a check.
     */
    public ApplianceHWDetailClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint) {
        this.authenticationDetailsProvider = authenticationDetailsProvider;
        RestClientFactory restClientFactory =
                RestClientFactoryBuilder.builder()
                        .clientConfigurator(clientConfigurator)
                        .additionalClientConfigurators(additionalClientConfigurators)
                        .build();
        final RequestSigner defaultRequestSigner =
                defaultRequestSignerFactory.createRequestSigner(
                        SERVICE, this.authenticationDetailsProvider);
        Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();

        // Other provider types get only the default signer, and the per-strategy map stays empty.
        if (this.authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            for (SigningStrategy s : SigningStrategy.values()) {
                requestSigners.put(
                        s,
                        signingStrategyRequestSignerFactories
                                .get(s)
                                .createRequestSigner(SERVICE, authenticationDetailsProvider));
            }
        }
        // Must come before the endpoint setup, because setRegion and setEndpoint write into this
        // client.
        this.client = restClientFactory.create(defaultRequestSigner, requestSigners, configuration);

        // The region is applied first, so a non-null explicit endpoint applied afterwards replaces
        // it.
        if (this.authenticationDetailsProvider instanceof RegionProvider) {
            RegionProvider provider = (RegionProvider) this.authenticationDetailsProvider;
            if (provider.getRegion() != null) {
                setRegion(provider.getRegion());
                if (endpoint != null) {
                    LOG.info(
                            "Authentication details provider configured for region '{}', but endpoint "
                                    + "specifically set to '{}'. Using endpoint setting instead of region.",
                            provider.getRegion(),
                            endpoint);
                }
            }
        }

        if (endpoint != null) {
            setEndpoint(endpoint);
        }
    }

    public static Builder builder() {
        return new Builder(SERVICE);
    }

    @Override
    public void setEndpoint(String endpoint) {
        // Changes the endpoint on the shared client for all later calls.
        LOG.info("Setting endpoint to {}", endpoint);
        this.client.setEndpoint(endpoint);
    }

    @Override
    public void setRegion(Region region) {
        Optional<String> endpoint =
                region.getEndpoint(SERVICE);
        if (endpoint.isPresent()) {
            setEndpoint(endpoint.get());
        } else {
            throw new IllegalArgumentException(
                    "Endpoint for " + SERVICE + " is not known in region " + region);
        }
    }

    @Override
    public void setRegion(String regionId) {
        // Endpoint is supposed to be lower-case, but users may pass an upper-case
        // canonical region ID (or mix of upper and lower). Normalize it.
        regionId = regionId.toLowerCase(Locale.ENGLISH);

        try {
            Region region = Region.fromRegionId(regionId);
            setRegion(region);

        } catch (IllegalArgumentException e) {
            LOG.info(
                    "Unknown regionId '{}', falling back to default endpoint format", regionId);
            String endpoint =
                    Region.formatDefaultRegionEndpoint(SERVICE, regionId);
            setEndpoint(endpoint);
        }
    }

    @Override
    public void close() {
        client.close();
    }

    /** Create a Appliance */
    @Override
    public CreateApplianceHWDetailResponse createApplianceHWDetail(CreateApplianceHWDetailRequest request) {
        LOG.trace("Called createApplianceHWDetail");
        // The intercepted request replaces the argument, so every attempt and the invocation use
        // the converted form.
        request = CreateApplianceHWDetailConverter.interceptRequest(request);
        // Built once outside the loop, so every attempt sends the same invocation.
        WrappedInvocationBuilder ib = CreateApplianceHWDetailConverter.fromRequest(client, request);
        Function<Response, CreateApplianceHWDetailResponse> transformer = CreateApplianceHWDetailConverter.fromResponse();
        int attempts = 0;
        while (true) {
            attempts++;
            try {
                final Response response = client.post(ib, request.getApplianceHWDetail(), request);
                return transformer.apply(response);
            } catch (BmcException e) {
                // Trace: attempt 1 gets a 401 with a refreshable provider, which refreshes it and
                // continues. If attempt 2 also fails, 2 < 2 is false and the exception is thrown.
                // Without a refreshable provider the first failure is thrown at once.
                if (attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS
                        && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    continue;
                } else {
                    throw e;
                }
            }
        }
    }

    /** Retrieves the Appliance */
    @Override
    public GetApplianceHWDetailResponse getApplianceHWDetail(GetApplianceHWDetailRequest request) {
        LOG.trace("Called getApplianceHWDetail");
        request = GetApplianceHWDetailConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = GetApplianceHWDetailConverter.fromRequest(client, request);
        Function<Response, GetApplianceHWDetailResponse> transformer = GetApplianceHWDetailConverter.fromResponse();
        int attempts = 0;
        while (true) {
            attempts++;
            try {
                final Response response = client.get(ib, request);
                return transformer.apply(response);
            } catch (BmcException e) {
                // At most two sends happen, and only a 401 with a refreshable provider leads to
                // the second.
                if (attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS
                        && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    continue;
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * Refreshes the provider as a side effect and returns true only for a 401 from a refreshable
     * provider. Any other status, or any other provider type, returns false, and the caller then
     * rethrows.
     */
    private boolean canRetryRequestIfRefreshableAuthTokenUsed(BmcException e) {
        if (e.getStatusCode() == 401
                && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {

            ((RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider).refresh();
            return true;
        }

        return false;
    }

    /**
     * Package-private access to the underlying RestClient for code in the same package.
     */
    RestClient getClient() {
        return client;
    }

    /**
     * Gathers settings from RegionalClientBuilder and hands them to the seven-argument constructor
     * in build.
     */
    public static class Builder
            extends RegionalClientBuilder<Builder, ApplianceHWDetailClient> {
        private Builder(Service service) {
            super(service);
            // Default signer factory unless the caller sets another one on the builder.
            this.requestSignerFactory =
                    new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        @Override
        public ApplianceHWDetailClient build(
                @NonNull
                        AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            // Rejects a null provider by parameter name before any client is created.
            if (authenticationDetailsProvider == null) {
                throw new NullPointerException("authenticationDetailsProvider");
            }
            // Passes the builder's per-strategy signer factories, which must cover every
            // SigningStrategy when the provider is a BasicAuthenticationDetailsProvider.
            return new ApplianceHWDetailClient(
                    authenticationDetailsProvider,
                    configuration,
                    clientConfigurator,
                    requestSignerFactory,
                    signingStrategyRequestSignerFactories,
                    additionalClientConfigurators,
                    endpoint);
        }
    }
}
