/*
 * Builds a signed REST client in its constructors, points it at an endpoint taken from a region or
 * given outright, and exposes ten service operations that each turn a typed request into one HTTP
 * call and a typed response. All the shorter constructors feed the seven-argument one, which does
 * the setup, and builder() reaches the same constructor. Every operation takes the same path: its
 * converter may rewrite the request, then builds the invocation and the response transformer, and
 * the call goes through the shared client. A 401 with a refreshable provider refreshes the
 * credentials and resends once, and any other failure is rethrown. setEndpoint, setRegion and
 * close all act on the one client that every operation uses.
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
import com.oracle.pic.rhino.client.acp.internal.http.GenerateEncryptionPassphraseXAConverter;
import com.oracle.pic.rhino.client.acp.internal.http.GetApplianceTransferProgressMetricsConverter;
import com.oracle.pic.rhino.client.acp.internal.http.GetEncryptionPassphraseConverter;
import com.oracle.pic.rhino.client.acp.internal.http.GetNextReceivedTransferApplianceConverter;
import com.oracle.pic.rhino.client.acp.internal.http.ListTransferApplianceUsageConverter;
import com.oracle.pic.rhino.client.acp.internal.http.ListTransferAppliancesConverter;
import com.oracle.pic.rhino.client.acp.internal.http.ShowTransferApplianceConverter;
import com.oracle.pic.rhino.client.acp.internal.http.UpdateTransferApplianceByXALabelAndSerialNoConverter;
import com.oracle.pic.rhino.client.acp.internal.http.UpdateTransferApplianceConverter;
import com.oracle.pic.rhino.client.acp.internal.http.UpdateTransferApplianceSerialNoConverter;
import com.oracle.pic.rhino.client.acp.requests.GenerateEncryptionPassphraseXARequest;
import com.oracle.pic.rhino.client.acp.requests.GetApplianceTransferProgressMetricsRequest;
import com.oracle.pic.rhino.client.acp.requests.GetEncryptionPassphraseRequest;
import com.oracle.pic.rhino.client.acp.requests.GetNextReceivedTransferApplianceRequest;
import com.oracle.pic.rhino.client.acp.requests.ListTransferApplianceUsageRequest;
import com.oracle.pic.rhino.client.acp.requests.ListTransferAppliancesRequest;
import com.oracle.pic.rhino.client.acp.requests.ShowTransferApplianceRequest;
import com.oracle.pic.rhino.client.acp.requests.UpdateTransferApplianceByXALabelAndSerialNoRequest;
import com.oracle.pic.rhino.client.acp.requests.UpdateTransferApplianceRequest;
import com.oracle.pic.rhino.client.acp.requests.UpdateTransferApplianceSerialNoRequest;
import com.oracle.pic.rhino.client.acp.responses.GenerateEncryptionPassphraseXAResponse;
import com.oracle.pic.rhino.client.acp.responses.GetApplianceTransferProgressMetricsResponse;
import com.oracle.pic.rhino.client.acp.responses.GetEncryptionPassphraseResponse;
import com.oracle.pic.rhino.client.acp.responses.GetNextReceivedTransferApplianceResponse;
import com.oracle.pic.rhino.client.acp.responses.ListTransferApplianceUsageResponse;
import com.oracle.pic.rhino.client.acp.responses.ListTransferAppliancesResponse;
import com.oracle.pic.rhino.client.acp.responses.ShowTransferApplianceResponse;
import com.oracle.pic.rhino.client.acp.responses.UpdateTransferApplianceByXALabelAndSerialNoResponse;
import com.oracle.pic.rhino.client.acp.responses.UpdateTransferApplianceResponse;
import com.oracle.pic.rhino.client.acp.responses.UpdateTransferApplianceSerialNoResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.ws.rs.core.Response;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//CHECKSTYLE:OFF
@SuppressWarnings("unused")
//CHECKSTYLE:ON
public class TransferApplianceClient implements TransferAppliance {
    /**
     * Shared by all instances: endpoint changes and unknown region IDs are logged at info, and
     * each operation call is logged at trace.
     */
    private static final Logger LOG = LoggerFactory.getLogger(TransferApplianceClient.class);

    /**
     * This service identity is used three ways here: to create the request signers, to look up a
     * region's endpoint, and to format the fallback endpoint for an unknown region ID.
     */
    public final static Service SERVICE = Services.create("TRANSFERAPPLIANCE", "datatransferservice");

    /**
     * Built once in the constructor and shared by every operation; setEndpoint and setRegion
     * change where it sends requests, and close releases it.
     */
    private final RestClient client;
    /**
     * Kept after construction so that a 401 response can trigger a refresh on it when it is
     * refreshable.
     */
    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;

    public TransferApplianceClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        // Passes null for the configuration; each constructor in the chain fills the arguments it
        // omits with a default and delegates to the next one.
        this(authenticationDetailsProvider, null);
    }

    public TransferApplianceClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider,
                                   ClientConfiguration configuration) {
        this(authenticationDetailsProvider, configuration, null);
    }

    public TransferApplianceClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider,
                                   ClientConfiguration configuration,
                                   ClientConfigurator clientConfigurator) {
        // When no factory is supplied, the default signer uses the STANDARD signing strategy.
        this(authenticationDetailsProvider, configuration, clientConfigurator,
                new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    public TransferApplianceClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                                   ClientConfiguration configuration,
                                   ClientConfigurator clientConfigurator,
                                   RequestSignerFactory defaultRequestSignerFactory) {
        // An empty list means there are no configurators beyond clientConfigurator.
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory, new ArrayList<ClientConfigurator>());
    }

    public TransferApplianceClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                                   ClientConfiguration configuration,
                                   ClientConfigurator clientConfigurator,
                                   RequestSignerFactory defaultRequestSignerFactory,
                                   List<ClientConfigurator> additionalClientConfigurators) {
        // A null endpoint leaves the endpoint to the region provider, if the provider is one.
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory,
                additionalClientConfigurators, null);
    }

    public TransferApplianceClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                                   ClientConfiguration configuration,
                                   ClientConfigurator clientConfigurator,
                                   RequestSignerFactory defaultRequestSignerFactory,
                                   List<ClientConfigurator> additionalClientConfigurators,
                                   String endpoint) {
        // The per-strategy signer factories come from the library defaults.
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory,
                DefaultRequestSignerFactory.createDefaultRequestSignerFactories(), additionalClientConfigurators,
                endpoint);
    }

    /**
     * Setup order matters here: the REST client must exist before setRegion or setEndpoint runs,
     * because both write to it. When the provider is basic, signingStrategyRequestSignerFactories
     * must hold a factory for each SigningStrategy value, because each lookup result is used
     * directly.
     */
    public TransferApplianceClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                                   ClientConfiguration configuration,
                                   ClientConfigurator clientConfigurator,
                                   RequestSignerFactory defaultRequestSignerFactory,
                                   Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
                                   List<ClientConfigurator> additionalClientConfigurators,
                                   String endpoint) {
        this.authenticationDetailsProvider = authenticationDetailsProvider;
        RestClientFactory restClientFactory = RestClientFactoryBuilder.builder()
                .clientConfigurator(clientConfigurator)
                .additionalClientConfigurators(additionalClientConfigurators)
                .build();
        // Created for every provider type, unlike the per-strategy signers below, and handed to
        // the REST client as its default signer.
        RequestSigner defaultRequestSigner =
                defaultRequestSignerFactory.createRequestSigner(SERVICE, this.authenticationDetailsProvider);
        Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<SigningStrategy, RequestSigner>();
        // per-strategy request signers are only created for basic authentication details providers
        if (this.authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            for (SigningStrategy s : SigningStrategy.values()) {
                // A strategy with no factory in the map yields null here, and calling
                // createRequestSigner on null throws NullPointerException, which fails
                // construction.
                requestSigners.put(s, signingStrategyRequestSignerFactories.get(s)
                        .createRequestSigner(SERVICE, authenticationDetailsProvider));
            }
        }
        // No endpoint is set yet. The steps below supply one, and if the provider has no region
        // and endpoint is null, none is set at all.
        client = restClientFactory.create(defaultRequestSigner, requestSigners, configuration);
        // Determine region -> endpoint before explicitly setting the endpoint (if present)
        if (this.authenticationDetailsProvider instanceof RegionProvider) {
            RegionProvider provider = (RegionProvider) this.authenticationDetailsProvider;
            if (provider.getRegion() != null) {
                // This runs before the explicit endpoint is applied, so a region with no endpoint
                // for SERVICE throws IllegalArgumentException even when an endpoint was also
                // given.
                setRegion(provider.getRegion());
                if (endpoint != null) {
                    LOG.info("Authentication details provider configured for region '{}', but endpoint specifically " +
                            "set to '{}'. Using endpoint setting instead of region.", provider.getRegion(), endpoint);
                }
            }
        }
        if (endpoint != null) {
            // Runs last, so an explicit endpoint replaces the one derived from the region.
            setEndpoint(endpoint);
        }
    }

    /**
     * Create a builder for this client.
     *
     * @return builder
     */
    public static Builder builder() {
        // Each builder starts with the STANDARD request signer factory, which its private
        // constructor presets.
        return new Builder(SERVICE);
    }

    @Override
    public void setEndpoint(String endpoint) {
        // Every endpoint change passes through here and is logged, including the changes made by
        // both setRegion overloads.
        LOG.info("Setting endpoint to {}", endpoint);
        client.setEndpoint(endpoint);
    }

    @Override
    public void setRegion(Region region) {
        // Looks up the endpoint the region registers for SERVICE; an absent value means the region
        // does not list this service.
        final Optional<String> endpoint = region.getEndpoint(SERVICE);
        if (endpoint.isPresent()) {
            setEndpoint(endpoint.get());
        } else {
            throw new IllegalArgumentException("Endpoint for " + SERVICE + " is not known in region " + region);
        }
    }

    /**
     * A null regionId throws NullPointerException at the lowercasing step, which sits outside the
     * try.
     */
    @Override
    public void setRegion(String regionId) {
        // Intentionally use the default English locale.  Region IDs are an ASCII domain name at this point
        // so just lowercasing them should do the right thing.
        regionId = regionId.toLowerCase(Locale.ENGLISH);
        try {
            // fromRegionId throws IllegalArgumentException for an unrecognized ID. The catch also
            // takes the exception that setRegion(Region) throws for a known region with no
            // endpoint for SERVICE, so both cases fall back to the formatted default endpoint.
            final Region region = Region.fromRegionId(regionId);
            setRegion(region);
        } catch (IllegalArgumentException e) {
            LOG.info("Unknown regionId '{}', falling back to default endpoint format", regionId);
            // The fallback endpoint is built from SERVICE and the lowercased ID, so an ID that
            // fromRegionId rejects still gets an endpoint.
            final String endpoint = Region.formatDefaultRegionEndpoint(SERVICE, regionId);
            setEndpoint(endpoint);
        }
    }

    @Override
    public void close() {
            // Releases the shared REST client that every operation in this class sends through.
            client.close();
    }


        /**
         * POSTs the request's dummy body. The other nine operations repeat this shape and differ
         * only in converter, HTTP method and body.
         */
        public GenerateEncryptionPassphraseXAResponse generateEncryptionPassphraseXA(GenerateEncryptionPassphraseXARequest request) {
            LOG.trace("Called generateEncryptionPassphraseXA");
            // The converter may return a different request object, so the reassigned request is
            // used both to build the call and to send it.
            request = GenerateEncryptionPassphraseXAConverter.interceptRequest(request);
            // The invocation and the transformer are built once, outside the loop, and reused
            // unchanged on a retry.
            WrappedInvocationBuilder ib = GenerateEncryptionPassphraseXAConverter.fromRequest(client, request);
            Function<Response, GenerateEncryptionPassphraseXAResponse> transformer = GenerateEncryptionPassphraseXAConverter.fromResponse();
            // Worked trace with the limit of 2: a first 401 with a refreshable provider makes
            // attempts 1, which is below 2, so the provider is refreshed and the call is resent. A
            // second failure makes attempts 2 and is thrown, so there are at most two sends.
            int attempts = 0;
            while (true) {
                try {
                    Response response = client.post(ib, request.getDummyRequestBody(), request);
                    return transformer.apply(response);
                } catch (BmcException e) {
                    // The count is tested first, so on the last attempt
                    // canRetryRequestIfRefreshableAuthTokenUsed is not called and no refresh
                    // happens. A non-401 status or a non-refreshable provider throws at once.
                    if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                        continue;
                    }
                    throw e;
                }
            }
        }


        /**
         * A GET with no body, following the same intercept, build, send and retry path as
         * generateEncryptionPassphraseXA.
         */
        public GetApplianceTransferProgressMetricsResponse getApplianceTransferProgressMetrics(GetApplianceTransferProgressMetricsRequest request) {
            LOG.trace("Called getApplianceTransferProgressMetrics");
            request = GetApplianceTransferProgressMetricsConverter.interceptRequest(request);
            WrappedInvocationBuilder ib = GetApplianceTransferProgressMetricsConverter.fromRequest(client, request);
            Function<Response, GetApplianceTransferProgressMetricsResponse> transformer = GetApplianceTransferProgressMetricsConverter.fromResponse();
            int attempts = 0;
            while (true) {
                try {
                    Response response = client.get(ib, request);
                    return transformer.apply(response);
                } catch (BmcException e) {
                    if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                        continue;
                    }
                    throw e;
                }
            }
        }


        /**
         * A GET; like the other reads, it retries only on a 401 with a refreshable provider.
         */
        public GetEncryptionPassphraseResponse getEncryptionPassphrase(GetEncryptionPassphraseRequest request) {
            LOG.trace("Called getEncryptionPassphrase");
            request = GetEncryptionPassphraseConverter.interceptRequest(request);
            WrappedInvocationBuilder ib = GetEncryptionPassphraseConverter.fromRequest(client, request);
            Function<Response, GetEncryptionPassphraseResponse> transformer = GetEncryptionPassphraseConverter.fromResponse();
            int attempts = 0;
            while (true) {
                try {
                    Response response = client.get(ib, request);
                    return transformer.apply(response);
                } catch (BmcException e) {
                    if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                        continue;
                    }
                    throw e;
                }
            }
        }


        /**
         * A GET; the converter alone decides how the request maps to the invocation.
         */
        public GetNextReceivedTransferApplianceResponse getNextReceivedTransferAppliance(GetNextReceivedTransferApplianceRequest request) {
            LOG.trace("Called getNextReceivedTransferAppliance");
            request = GetNextReceivedTransferApplianceConverter.interceptRequest(request);
            WrappedInvocationBuilder ib = GetNextReceivedTransferApplianceConverter.fromRequest(client, request);
            Function<Response, GetNextReceivedTransferApplianceResponse> transformer = GetNextReceivedTransferApplianceConverter.fromResponse();
            int attempts = 0;
            while (true) {
                try {
                    Response response = client.get(ib, request);
                    return transformer.apply(response);
                } catch (BmcException e) {
                    if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                        continue;
                    }
                    throw e;
                }
            }
        }


        /**
         * A GET following the shared read path; the response is shaped only by this converter's
         * transformer.
         */
        public ListTransferApplianceUsageResponse listTransferApplianceUsage(ListTransferApplianceUsageRequest request) {
            LOG.trace("Called listTransferApplianceUsage");
            request = ListTransferApplianceUsageConverter.interceptRequest(request);
            WrappedInvocationBuilder ib = ListTransferApplianceUsageConverter.fromRequest(client, request);
            Function<Response, ListTransferApplianceUsageResponse> transformer = ListTransferApplianceUsageConverter.fromResponse();
            int attempts = 0;
            while (true) {
                try {
                    Response response = client.get(ib, request);
                    return transformer.apply(response);
                } catch (BmcException e) {
                    if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                        continue;
                    }
                    throw e;
                }
            }
        }


        /**
         * A GET following the same path as listTransferApplianceUsage, with its own converter.
         */
        public ListTransferAppliancesResponse listTransferAppliances(ListTransferAppliancesRequest request) {
            LOG.trace("Called listTransferAppliances");
            request = ListTransferAppliancesConverter.interceptRequest(request);
            WrappedInvocationBuilder ib = ListTransferAppliancesConverter.fromRequest(client, request);
            Function<Response, ListTransferAppliancesResponse> transformer = ListTransferAppliancesConverter.fromResponse();
            int attempts = 0;
            while (true) {
                try {
                    Response response = client.get(ib, request);
                    return transformer.apply(response);
                } catch (BmcException e) {
                    if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                        continue;
                    }
                    throw e;
                }
            }
        }


        /**
         * A GET on the shared path; every BmcException except a refreshable 401 reaches the caller
         * unchanged.
         */
        public ShowTransferApplianceResponse showTransferAppliance(ShowTransferApplianceRequest request) {
            LOG.trace("Called showTransferAppliance");
            request = ShowTransferApplianceConverter.interceptRequest(request);
            WrappedInvocationBuilder ib = ShowTransferApplianceConverter.fromRequest(client, request);
            Function<Response, ShowTransferApplianceResponse> transformer = ShowTransferApplianceConverter.fromResponse();
            int attempts = 0;
            while (true) {
                try {
                    Response response = client.get(ib, request);
                    return transformer.apply(response);
                } catch (BmcException e) {
                    if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                        continue;
                    }
                    throw e;
                }
            }
        }


        /**
         * A PUT whose body is the request's update details; a resend after a refresh repeats the
         * same PUT with the same body.
         */
        public UpdateTransferApplianceResponse updateTransferAppliance(UpdateTransferApplianceRequest request) {
            LOG.trace("Called updateTransferAppliance");
            request = UpdateTransferApplianceConverter.interceptRequest(request);
            WrappedInvocationBuilder ib = UpdateTransferApplianceConverter.fromRequest(client, request);
            Function<Response, UpdateTransferApplianceResponse> transformer = UpdateTransferApplianceConverter.fromResponse();
            int attempts = 0;
            while (true) {
                try {
                    Response response = client.put(ib, request.getUpdateTransferApplianceDetails(), request);
                    return transformer.apply(response);
                } catch (BmcException e) {
                    if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                        continue;
                    }
                    throw e;
                }
            }
        }


        /**
         * Sends the same body getter as updateTransferAppliance; only the converter, and so the
         * invocation it builds, differs.
         */
        public UpdateTransferApplianceByXALabelAndSerialNoResponse updateTransferApplianceByXALabelAndSerialNo(UpdateTransferApplianceByXALabelAndSerialNoRequest request) {
            LOG.trace("Called updateTransferApplianceByXALabelAndSerialNo");
            request = UpdateTransferApplianceByXALabelAndSerialNoConverter.interceptRequest(request);
            WrappedInvocationBuilder ib = UpdateTransferApplianceByXALabelAndSerialNoConverter.fromRequest(client, request);
            Function<Response, UpdateTransferApplianceByXALabelAndSerialNoResponse> transformer = UpdateTransferApplianceByXALabelAndSerialNoConverter.fromResponse();
            int attempts = 0;
            while (true) {
                try {
                    Response response = client.put(ib, request.getUpdateTransferApplianceDetails(), request);
                    return transformer.apply(response);
                } catch (BmcException e) {
                    if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                        continue;
                    }
                    throw e;
                }
            }
        }


        /**
         * A PUT whose body is whatever getTransferApplianceSerialNo returns, not an update-details
         * object.
         */
        public UpdateTransferApplianceSerialNoResponse updateTransferApplianceSerialNo(UpdateTransferApplianceSerialNoRequest request) {
            LOG.trace("Called updateTransferApplianceSerialNo");
            request = UpdateTransferApplianceSerialNoConverter.interceptRequest(request);
            WrappedInvocationBuilder ib = UpdateTransferApplianceSerialNoConverter.fromRequest(client, request);
            Function<Response, UpdateTransferApplianceSerialNoResponse> transformer = UpdateTransferApplianceSerialNoConverter.fromResponse();
            int attempts = 0;
            while (true) {
                try {
                    Response response = client.put(ib, request.getTransferApplianceSerialNo(), request);
                    return transformer.apply(response);
                } catch (BmcException e) {
                    if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                        continue;
                    }
                    throw e;
                }
            }
        }


    /**
     * Maximum number of attempts for a request when a 401 response leads to a refresh of the
     * authentication details provider.
     */
    private static final int MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS = 2;

    /**
     * If we get a 401 and the authentication details provider can be refreshed, refresh it and then return true.
     *
     * @return true if a refresh was done (and the request should be retried), false otherwise
     */
    private boolean canRetryRequestIfRefreshableAuthTokenUsed(BmcException e) {
        // Example: a 403, or a 401 with a plain basic provider, returns false and leaves the
        // credentials untouched; only a 401 with a refreshable provider refreshes them.
        if (e.getStatusCode() == 401 && (authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider)) {
            ((RefreshableOnNotAuthenticatedProvider<?>) authenticationDetailsProvider).refresh();
            return true;
        }

        return false;
    }


    /**
     * Package-private, so code in this package can reach the shared REST client directly.
     */
    RestClient getClient() {
        return client;
    }

    /**
     * Holds configuration, configurators, signer factories and endpoint in fields inherited from
     * RegionalClientBuilder, and passes all of them to the seven-argument constructor.
     */
    public static class Builder extends RegionalClientBuilder<Builder, TransferApplianceClient> {
        private Builder(Service service) {
            super(service);
            // Preset so that a builder given no other signer settings still passes a STANDARD
            // signer factory to the constructor, which calls it unconditionally.
            this.requestSignerFactory = new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        @Override
        public TransferApplianceClient build(@NonNull AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            // This check backs up the @NonNull annotation, so a null provider fails here with the
            // parameter name rather than deeper in construction.
            if (authenticationDetailsProvider == null) {
                throw new NullPointerException("authenticationDetailsProvider");
            }
            return new TransferApplianceClient(authenticationDetailsProvider, this.configuration,
                    this.clientConfigurator, this.requestSignerFactory,
                    this.signingStrategyRequestSignerFactories, this.additionalClientConfigurators, this.endpoint);
        }
    }
}
