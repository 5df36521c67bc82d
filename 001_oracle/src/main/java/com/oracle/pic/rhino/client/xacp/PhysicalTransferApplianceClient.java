/*
 * Wraps one shared, signed REST client for the appliance service. Each operation method passes its
 * request through a converter's interceptRequest, builds an invocation with fromRequest, sends it
 * as a GET, PUT or DELETE, and maps the raw Response back with the converter's fromResponse
 * transformer. Every constructor overload funnels into one main constructor. That constructor
 * builds the RestClient from a default signer plus per-strategy signers, then picks the endpoint,
 * and an explicit endpoint overrides the provider's region. All operations share the client and
 * the authentication provider, and after a 401 from a provider that can refresh itself, each
 * operation refreshes it and resends once.
 */
package com.oracle.pic.rhino.client.xacp;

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
import com.oracle.pic.rhino.client.xacp.internal.http.ApplianceEnableNFSPutConverter;
import com.oracle.pic.rhino.client.xacp.internal.http.ApplianceEnableObjectServicePutConverter;
import com.oracle.pic.rhino.client.xacp.internal.http.ApplianceObjectStorageAuthInfoFingerprintDeleteConverter;
import com.oracle.pic.rhino.client.xacp.internal.http.ApplianceObjectStorageAuthInfoFingerprintGetConverter;
import com.oracle.pic.rhino.client.xacp.internal.http.ApplianceObjectStorageAuthInfoGetConverter;
import com.oracle.pic.rhino.client.xacp.internal.http.ApplianceObjectStorageAuthInfoPutConverter;
import com.oracle.pic.rhino.client.xacp.internal.http.ConfigureEncryptionConverter;
import com.oracle.pic.rhino.client.xacp.internal.http.FinalizeApplianceConverter;
import com.oracle.pic.rhino.client.xacp.internal.http.FinalizeApplianceTerminalConverter;
import com.oracle.pic.rhino.client.xacp.internal.http.GetPhysicalTransferApplianceConverter;
import com.oracle.pic.rhino.client.xacp.internal.http.ReportModeConverter;
import com.oracle.pic.rhino.client.xacp.internal.http.SetObjectStorageUploadConfigConverter;
import com.oracle.pic.rhino.client.xacp.internal.http.UnlockApplianceConverter;
import com.oracle.pic.rhino.client.xacp.requests.ApplianceEnableNFSPutRequest;
import com.oracle.pic.rhino.client.xacp.requests.ApplianceEnableObjectServicePutRequest;
import com.oracle.pic.rhino.client.xacp.requests.ApplianceObjectStorageAuthInfoFingerprintDeleteRequest;
import com.oracle.pic.rhino.client.xacp.requests.ApplianceObjectStorageAuthInfoFingerprintGetRequest;
import com.oracle.pic.rhino.client.xacp.requests.ApplianceObjectStorageAuthInfoGetRequest;
import com.oracle.pic.rhino.client.xacp.requests.ApplianceObjectStorageAuthInfoPutRequest;
import com.oracle.pic.rhino.client.xacp.requests.ConfigureEncryptionRequest;
import com.oracle.pic.rhino.client.xacp.requests.FinalizeApplianceRequest;
import com.oracle.pic.rhino.client.xacp.requests.FinalizeApplianceTerminalRequest;
import com.oracle.pic.rhino.client.xacp.requests.GetPhysicalTransferApplianceRequest;
import com.oracle.pic.rhino.client.xacp.requests.ReportModeRequest;
import com.oracle.pic.rhino.client.xacp.requests.SetObjectStorageUploadConfigRequest;
import com.oracle.pic.rhino.client.xacp.requests.UnlockApplianceRequest;
import com.oracle.pic.rhino.client.xacp.responses.ApplianceEnableNFSPutResponse;
import com.oracle.pic.rhino.client.xacp.responses.ApplianceEnableObjectServicePutResponse;
import com.oracle.pic.rhino.client.xacp.responses.ApplianceObjectStorageAuthInfoFingerprintDeleteResponse;
import com.oracle.pic.rhino.client.xacp.responses.ApplianceObjectStorageAuthInfoFingerprintGetResponse;
import com.oracle.pic.rhino.client.xacp.responses.ApplianceObjectStorageAuthInfoGetResponse;
import com.oracle.pic.rhino.client.xacp.responses.ApplianceObjectStorageAuthInfoPutResponse;
import com.oracle.pic.rhino.client.xacp.responses.ConfigureEncryptionResponse;
import com.oracle.pic.rhino.client.xacp.responses.FinalizeApplianceResponse;
import com.oracle.pic.rhino.client.xacp.responses.FinalizeApplianceTerminalResponse;
import com.oracle.pic.rhino.client.xacp.responses.GetPhysicalTransferApplianceResponse;
import com.oracle.pic.rhino.client.xacp.responses.ReportModeResponse;
import com.oracle.pic.rhino.client.xacp.responses.SetObjectStorageUploadConfigResponse;
import com.oracle.pic.rhino.client.xacp.responses.UnlockApplianceResponse;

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
 * <br/> For details see {@link PhysicalTransferAppliance}
 */
public class PhysicalTransferApplianceClient implements PhysicalTransferAppliance {

    /**
     * Logs endpoint choices at info level and each operation entry at trace level.
     */
    private static final Logger LOG = LoggerFactory.getLogger(PhysicalTransferApplianceClient.class);

    /** Service instance for PhysicalTransferAppliance. */
    public static final Service SERVICE =
            Services.create("PHYSICALTRANSFERAPPLIANCE", "datatransferservice");

    /**
     * Max attempts when a refreshable authentication provider is used and unauthorized is thrown.
     * This covers the case where a client's cached token has expired.
     */
    private static final int MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS = 2;

    /**
     * Set once in the main constructor and never replaced; endpoint changes and every operation go
     * through this same instance.
     */
    private final RestClient client;

    /**
     * Kept after construction because the retry check tests its type on each failed call and
     * refreshes it in place when it is refreshable.
     */
    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;

    /**
     * Build a client with default configuration.
     *
     * @param authenticationDetailsProvider authentication details provider
     */
    public PhysicalTransferApplianceClient(
            BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        // A null configuration is passed down unchanged and reaches the RestClientFactory as is in
        // the main constructor.
        this(authenticationDetailsProvider, null);
    }

    /**
     * Build a client with custom configuration.
     *
     * @param authenticationDetailsProvider authentication details provider
     * @param configuration client configuration
     */
    public PhysicalTransferApplianceClient(
            BasicAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration) {
        // No client configurator is supplied here, so null flows down to RestClientFactoryBuilder.
        this(authenticationDetailsProvider, configuration, null);
    }

    /**
     * Build a client with custom configuration.
     *
     * @param authenticationDetailsProvider authentication details provider
     * @param configuration client configuration
     * @param clientConfigurator client configurator
     */
    public PhysicalTransferApplianceClient(
            BasicAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator) {
        // Basic providers get a STANDARD-strategy signer factory as the default unless a longer
        // overload is called with another factory.
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    /**
     * Build a client with custom configuration.
     *
     * @param authenticationDetailsProvider authentication details provider
     * @param configuration client configuration
     * @param clientConfigurator client configurator
     * @param defaultRequestSignerFactory default request signer factory
     */
    public PhysicalTransferApplianceClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory) {
        // Starts with an empty mutable list of extra configurators rather than null.
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                defaultRequestSignerFactory,
                new ArrayList<ClientConfigurator>());
    }

    /**
     * Build a client with custom configuration.
     *
     * @param authenticationDetailsProvider authentication details provider
     * @param configuration client configuration
     * @param clientConfigurator client configurator
     * @param defaultRequestSignerFactory default request signer factory
     * @param additionalClientConfigurators additional client configurators
     */
    public PhysicalTransferApplianceClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            List<ClientConfigurator> additionalClientConfigurators) {
        // A null endpoint means the constructor takes the endpoint only from the provider's
        // region, if it has one, and otherwise sets none.
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                defaultRequestSignerFactory,
                additionalClientConfigurators,
                null);
    }

    /**
     * Build a client with custom configuration.
     *
     * @param authenticationDetailsProvider authentication details provider
     * @param configuration client configuration
     * @param clientConfigurator client configurator
     * @param defaultRequestSignerFactory default request signer factory
     * @param additionalClientConfigurators additional client configurators
     * @param endpoint endpoint
     */
    public PhysicalTransferApplianceClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint) {
        // Fills the strategy-to-factory map from the SDK defaults; the main constructor reads this
        // map only for Basic providers.
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                defaultRequestSignerFactory,
                DefaultRequestSignerFactory.createDefaultRequestSignerFactories(),
                additionalClientConfigurators,
                endpoint);
    }

    /**
     * Build a client with custom configuration.
     *
     * @param authenticationDetailsProvider authentication details provider
     * @param configuration client configuration
     * @param clientConfigurator client configurator
     * @param defaultRequestSignerFactory default request signer factory
     * @param signingStrategyRequestSignerFactories signing strategy to request signer factories map
     * @param additionalClientConfigurators additional client configurators
     * @param endpoint endpoint
     */
    public PhysicalTransferApplianceClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint) {
        // Stored before any signer is made, because the default signer and the per-strategy
        // signers are both created from this provider.
        this.authenticationDetailsProvider = authenticationDetailsProvider;

        // The factory carries only the configurators; signers and configuration are supplied when
        // the RestClient itself is created below.
        RestClientFactory restClientFactory =
                RestClientFactoryBuilder.builder()
                        .clientConfigurator(clientConfigurator)
                        .additionalClientConfigurators(additionalClientConfigurators)
                        .build();

        // Built for every provider type, so the RestClient always has a default signer even when
        // the per-strategy map below stays empty.
        final RequestSigner defaultRequestSigner =
                defaultRequestSignerFactory.createRequestSigner(SERVICE, this.authenticationDetailsProvider);

        // Stays empty for providers that are not Basic, so in that case the RestClient receives
        // only the default signer.
        final Map<SigningStrategy, RequestSigner> requestSigners =
                new HashMap<>();
        if (this.authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            // Creates one signer per SigningStrategy value. The map passed in must hold a factory
            // for every value, because the result of get is used without a null check, and a
            // missing entry throws NullPointerException here.
            for (SigningStrategy s : SigningStrategy.values()) {
                requestSigners.put(
                        s,
                        signingStrategyRequestSignerFactories
                                .get(s)
                                .createRequestSigner(SERVICE, authenticationDetailsProvider));
            }
        }
        // The configuration may be null when one of the shorter constructors was used.
        client = restClientFactory.create(defaultRequestSigner, requestSigners,
                configuration);
        // Applies the region first and any explicit endpoint afterwards, so when both exist the
        // endpoint overwrites the region-derived one, as the log line below records.
        if (this.authenticationDetailsProvider instanceof RegionProvider) {
            RegionProvider provider = (RegionProvider) this.authenticationDetailsProvider;
            if (provider.getRegion() != null) {
                // Throws IllegalArgumentException when the region has no known endpoint for this
                // service, which aborts construction.
                this.setRegion(provider.getRegion());
                if (endpoint != null) {
                    LOG.info("Authentication details provider configured for region '{}', but endpoint specifically set to '{}'. Using endpoint setting instead of region.", provider.getRegion(), endpoint);
                }
            }
        }
        // Runs whether or not a region was applied; with neither a region nor an endpoint, the
        // constructor sets no endpoint at all.
        if (endpoint != null) {
            this.setEndpoint(endpoint);
        }
    }

    /**
     * Get a builder instance.
     *
     * @return builder instance
     */
    public static Builder builder() {
        // The returned builder already carries a STANDARD signer factory, set in its constructor.
        return new Builder(SERVICE);
    }

    @Override
    public void setEndpoint(String endpoint) {
        // Every endpoint change ends here, whether it comes from a region, a region ID or a direct
        // call, so each one is logged once.
        LOG.info("Setting endpoint to {}", endpoint);
        client.setEndpoint(endpoint);
    }

    @Override
    public void setRegion(Region region) {
        // Looks up this service's endpoint in the region by the SERVICE definition; an absent
        // Optional means the region does not map this service.
        final Optional<String> endpoint = region.getEndpoint(SERVICE);
        if (endpoint.isPresent()) {
            this.setEndpoint(endpoint.get());
        } else {
            // Rejects the region outright rather than guessing an endpoint; only the String
            // overload falls back to a formatted default.
            throw new IllegalArgumentException(
                    "Endpoint for " + SERVICE + " is not known in region " + region);
        }
    }

    @Override
    public void setRegion(String regionId) {
        // Lowercased with a fixed locale so that locale-specific casing rules, such as the Turkish
        // dotted and dotless i, cannot alter the ID; a null regionId throws NullPointerException
        // here.
        regionId = regionId.toLowerCase(Locale.ENGLISH);
        // The try also covers setRegion(Region). A known region that lacks an endpoint for this
        // service therefore also falls back to the default format instead of propagating the
        // exception.
        try {
            final Region region = Region.fromRegionId(regionId);
            this.setRegion(region);
        } catch (IllegalArgumentException e) {
            LOG.info("Unknown regionId '{}', falling back to default endpoint format", regionId);
            // Builds an endpoint from the service and the lowercased ID alone, so an ID that
            // Region does not list still yields a usable endpoint string.
            final String endpoint = Region.formatDefaultRegionEndpoint(SERVICE, regionId);
            this.setEndpoint(endpoint);
        }
    }

    @Override
    public void close() {
        // Releases the shared RestClient that every operation uses; this class holds no other
        // resource to release.
        client.close();
    }

    /**
     * Sends a PUT whose body is the force flag. interceptRequest may return a different object, so
     * the reassignment matters: fromRequest and the body lookup must both see the intercepted
     * request. The invocation builder and transformer are built once and reused on a retry.
     */
    @Override
    public ApplianceEnableNFSPutResponse applianceEnableNFSPut(
            ApplianceEnableNFSPutRequest request) {
        LOG.trace("Called applianceEnableNFSPut");
        request = ApplianceEnableNFSPutConverter.interceptRequest(request);
        WrappedInvocationBuilder ib =
                ApplianceEnableNFSPutConverter.fromRequest(client, request);
        Function<Response, ApplianceEnableNFSPutResponse> transformer =
                ApplianceEnableNFSPutConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // Trace of the loop: a first failure makes attempts 1, which is below 2, so a 401
                // with a refreshable provider triggers a refresh and one resend. A second failure
                // makes attempts 2, and the exception is rethrown. Any other status, or a provider
                // that cannot refresh, rethrows at once.
                Response response = client.put(ib, request.getForceFlag(), request);
                return transformer.apply(response);
            } catch (BmcException e) {
                // The count is tested first and && short-circuits, so the provider is refreshed
                // only when a resend will actually follow.
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS
                        && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    continue;
                }
                throw e;
            }
        }
    }

    /**
     * Same flow as applianceEnableNFSPut, again with the force flag as the PUT body and at most
     * two sends.
     */
    @Override
    public ApplianceEnableObjectServicePutResponse applianceEnableObjectServicePut(
            ApplianceEnableObjectServicePutRequest request) {
        LOG.trace("Called applianceEnableObjectServicePut");
        request = ApplianceEnableObjectServicePutConverter.interceptRequest(request);
        WrappedInvocationBuilder ib =
                ApplianceEnableObjectServicePutConverter.fromRequest(client, request);
        Function<Response, ApplianceEnableObjectServicePutResponse> transformer =
                ApplianceEnableObjectServicePutConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                Response response = client.put(ib, request.getForceFlag(), request);
                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS
                        && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    continue;
                }
                throw e;
            }
        }
    }

    /**
     * Sends a DELETE with no body; the request object still goes to the client together with the
     * invocation, and the same single retry on 401 applies.
     */
    @Override
    public ApplianceObjectStorageAuthInfoFingerprintDeleteResponse
    applianceObjectStorageAuthInfoFingerprintDelete(
            ApplianceObjectStorageAuthInfoFingerprintDeleteRequest request) {
        LOG.trace("Called applianceObjectStorageAuthInfoFingerprintDelete");
        request =
                ApplianceObjectStorageAuthInfoFingerprintDeleteConverter.interceptRequest(request);
        WrappedInvocationBuilder ib =
                ApplianceObjectStorageAuthInfoFingerprintDeleteConverter.fromRequest(
                        client, request);
        Function<Response, ApplianceObjectStorageAuthInfoFingerprintDeleteResponse> transformer =
                ApplianceObjectStorageAuthInfoFingerprintDeleteConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                Response response = client.delete(ib, request);
                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS
                        && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    continue;
                }
                throw e;
            }
        }
    }

    /**
     * Sends a GET with no body, following the same intercept, build, send and transform steps and
     * the same single retry on 401.
     */
    @Override
    public ApplianceObjectStorageAuthInfoFingerprintGetResponse
    applianceObjectStorageAuthInfoFingerprintGet(
            ApplianceObjectStorageAuthInfoFingerprintGetRequest request) {
        LOG.trace("Called applianceObjectStorageAuthInfoFingerprintGet");
        request =
                ApplianceObjectStorageAuthInfoFingerprintGetConverter.interceptRequest(request);
        WrappedInvocationBuilder ib =
                ApplianceObjectStorageAuthInfoFingerprintGetConverter.fromRequest(
                        client, request);
        Function<Response, ApplianceObjectStorageAuthInfoFingerprintGetResponse> transformer =
                ApplianceObjectStorageAuthInfoFingerprintGetConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                Response response = client.get(ib, request);
                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS
                        && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    continue;
                }
                throw e;
            }
        }
    }

    /**
     * Sends a GET with no body and the same retry rule; only the converter differs from the
     * fingerprint lookup above.
     */
    @Override
    public ApplianceObjectStorageAuthInfoGetResponse applianceObjectStorageAuthInfoGet(
            ApplianceObjectStorageAuthInfoGetRequest request) {
        LOG.trace("Called applianceObjectStorageAuthInfoGet");
        request = ApplianceObjectStorageAuthInfoGetConverter.interceptRequest(request);
        WrappedInvocationBuilder ib =
                ApplianceObjectStorageAuthInfoGetConverter.fromRequest(client, request);
        Function<Response, ApplianceObjectStorageAuthInfoGetResponse> transformer =
                ApplianceObjectStorageAuthInfoGetConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                Response response = client.get(ib, request);
                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS
                        && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    continue;
                }
                throw e;
            }
        }
    }

    /**
     * Sends a PUT whose body is the signing details from the intercepted request; a resend after a
     * 401 sends the same details again.
     */
    @Override
    public ApplianceObjectStorageAuthInfoPutResponse applianceObjectStorageAuthInfoPut(
            ApplianceObjectStorageAuthInfoPutRequest request) {
        LOG.trace("Called applianceObjectStorageAuthInfoPut");
        request = ApplianceObjectStorageAuthInfoPutConverter.interceptRequest(request);
        WrappedInvocationBuilder ib =
                ApplianceObjectStorageAuthInfoPutConverter.fromRequest(client, request);
        Function<Response, ApplianceObjectStorageAuthInfoPutResponse> transformer =
                ApplianceObjectStorageAuthInfoPutConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                Response response = client.put(ib, request.getSigningDetails(), request);
                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS
                        && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    continue;
                }
                throw e;
            }
        }
    }

    /**
     * Sends a PUT whose body is the passphrase details; a resend reuses the same invocation
     * builder and body.
     */
    @Override
    public ConfigureEncryptionResponse configureEncryption(ConfigureEncryptionRequest request) {
        LOG.trace("Called configureEncryption");
        request = ConfigureEncryptionConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = ConfigureEncryptionConverter.fromRequest(client, request);
        Function<Response, ConfigureEncryptionResponse> transformer =
                ConfigureEncryptionConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                Response response = client.put(ib, request.getPassphraseDetails(), request);
                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS
                        && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    continue;
                }
                throw e;
            }
        }
    }

    /**
     * Sends a PUT whose body is the request's details object, with the same intercept and retry
     * flow.
     */
    @Override
    public FinalizeApplianceResponse finalizeAppliance(FinalizeApplianceRequest request) {
        LOG.trace("Called finalizeAppliance");
        request = FinalizeApplianceConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = FinalizeApplianceConverter.fromRequest(client, request);
        Function<Response, FinalizeApplianceResponse> transformer =
                FinalizeApplianceConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                Response response = client.put(ib, request.getDetails(), request);
                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS
                        && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    continue;
                }
                throw e;
            }
        }
    }

    /**
     * Same flow as finalizeAppliance but through its own converter, with the request's details as
     * the PUT body.
     */
    @Override
    public FinalizeApplianceTerminalResponse finalizeApplianceTerminal(
            FinalizeApplianceTerminalRequest request) {
        LOG.trace("Called finalizeApplianceTerminal");
        request = FinalizeApplianceTerminalConverter.interceptRequest(request);
        WrappedInvocationBuilder ib =
                FinalizeApplianceTerminalConverter.fromRequest(client, request);
        Function<Response, FinalizeApplianceTerminalResponse> transformer =
                FinalizeApplianceTerminalConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                Response response = client.put(ib, request.getDetails(), request);
                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS
                        && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    continue;
                }
                throw e;
            }
        }
    }

    /**
     * Sends a GET with no body; the transformer turns the raw Response into the typed response
     * only on success.
     */
    @Override
    public GetPhysicalTransferApplianceResponse getPhysicalTransferAppliance(
            GetPhysicalTransferApplianceRequest request) {
        LOG.trace("Called getPhysicalTransferAppliance");
        request = GetPhysicalTransferApplianceConverter.interceptRequest(request);
        WrappedInvocationBuilder ib =
                GetPhysicalTransferApplianceConverter.fromRequest(client, request);
        Function<Response, GetPhysicalTransferApplianceResponse> transformer =
                GetPhysicalTransferApplianceConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                Response response = client.get(ib, request);
                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS
                        && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    continue;
                }
                throw e;
            }
        }
    }

    /**
     * Sends a GET with no body, using the same loop as the other reads.
     */
    @Override
    public ReportModeResponse reportMode(ReportModeRequest request) {
        LOG.trace("Called reportMode");
        request = ReportModeConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = ReportModeConverter.fromRequest(client, request);
        Function<Response, ReportModeResponse> transformer = ReportModeConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                Response response = client.get(ib, request);
                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS
                        && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    continue;
                }
                throw e;
            }
        }
    }

    /**
     * Sends a PUT whose body is the upload configuration taken from the intercepted request.
     */
    @Override
    public SetObjectStorageUploadConfigResponse setObjectStorageUploadConfig(
            SetObjectStorageUploadConfigRequest request) {
        LOG.trace("Called setObjectStorageUploadConfig");
        request = SetObjectStorageUploadConfigConverter.interceptRequest(request);
        WrappedInvocationBuilder ib =
                SetObjectStorageUploadConfigConverter.fromRequest(client, request);
        Function<Response, SetObjectStorageUploadConfigResponse> transformer =
                SetObjectStorageUploadConfigConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                Response response = client.put(ib, request.getUploadConfig(), request);
                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS
                        && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    continue;
                }
                throw e;
            }
        }
    }

    /**
     * Sends a PUT whose body is the request's details object, with the same single retry on 401.
     */
    @Override
    public UnlockApplianceResponse unlockAppliance(UnlockApplianceRequest request) {
        LOG.trace("Called unlockAppliance");
        request = UnlockApplianceConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = UnlockApplianceConverter.fromRequest(client, request);
        Function<Response, UnlockApplianceResponse> transformer =
                UnlockApplianceConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                Response response = client.put(ib, request.getDetails(), request);
                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS
                        && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    continue;
                }
                throw e;
            }
        }
    }

    /**
     * Decides whether an operation may resend after a BmcException. Only an HTTP 401 with a
     * provider implementing RefreshableOnNotAuthenticatedProvider qualifies. The refresh happens
     * as a side effect before true is returned, so callers should invoke this only when they will
     * resend, which each operation's short-circuit test ensures.
     */
    private boolean canRetryRequestIfRefreshableAuthTokenUsed(BmcException e) {
        if (e.getStatusCode() == 401
                && this.authenticationDetailsProvider
                instanceof RefreshableOnNotAuthenticatedProvider) {
            ((RefreshableOnNotAuthenticatedProvider) this.authenticationDetailsProvider).refresh();
            return true;
        }
        // Any other status, for example 403 or 500, or a 401 from a provider that cannot refresh,
        // is left for the caller to rethrow.
        return false;
    }

    /**
     * Package-private access to the same RestClient instance that the operations use.
     */
    RestClient getClient() {
        return client;
    }

    /**
     * Builder class for {@link PhysicalTransferApplianceClient} objects.
     */
    public static class Builder
            extends RegionalClientBuilder<Builder, PhysicalTransferApplianceClient> {
        /**
         * Private, so instances come only from PhysicalTransferApplianceClient.builder(), which
         * always passes SERVICE.
         */
        private Builder(Service service) {
            super(service);
            // Sets the default signer factory up front, so a builder used without choosing one
            // yields the same STANDARD signing as the short constructors.
            this.requestSignerFactory = new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        @Override
        public PhysicalTransferApplianceClient build(
                @NonNull AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            // Checked explicitly as well as through @NonNull, so a null provider fails here with
            // the parameter name instead of later inside signer creation.
            if (authenticationDetailsProvider == null) {
                throw new NullPointerException(
                        "authenticationDetailsProvider");
            }
            // Goes straight to the main constructor with the builder's strategy map as is; for a
            // Basic provider that map must cover every SigningStrategy, and a null endpoint leaves
            // the region to decide.
            return new PhysicalTransferApplianceClient(
                    authenticationDetailsProvider,
                    this.configuration,
                    this.clientConfigurator,
                    this.requestSignerFactory,
                    this.signingStrategyRequestSignerFactories,
                    this.additionalClientConfigurators,
                    this.endpoint);
        }
    }
}
