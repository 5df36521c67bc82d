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
import com.oracle.pic.rhino.client.acp.internal.http.AddBucketAccessPoliciesConverter;
import com.oracle.pic.rhino.client.acp.internal.http.AddDownLoadUserPublicKeyConverter;
import com.oracle.pic.rhino.client.acp.internal.http.CleanUpIdentityConverter;
import com.oracle.pic.rhino.client.acp.internal.http.GenerateDecryptionPassphraseConverter;
import com.oracle.pic.rhino.client.acp.internal.http.GetApplianceExportJobConverter;
import com.oracle.pic.rhino.client.acp.internal.http.GetDecryptionPassphraseConverter;
import com.oracle.pic.rhino.client.acp.internal.http.GetExportTransferProgressMetricsConverter;
import com.oracle.pic.rhino.client.acp.internal.http.InitializeIdentityConverter;
import com.oracle.pic.rhino.client.acp.internal.http.ListApplianceExportJobsConverter;
import com.oracle.pic.rhino.client.acp.internal.http.UpdateApplianceExportJobConverter;
import com.oracle.pic.rhino.client.acp.requests.AddBucketAccessPoliciesRequest;
import com.oracle.pic.rhino.client.acp.requests.AddDownLoadUserPublicKeyRequest;
import com.oracle.pic.rhino.client.acp.requests.CleanUpIdentityRequest;
import com.oracle.pic.rhino.client.acp.requests.GenerateDecryptionPassphraseRequest;
import com.oracle.pic.rhino.client.acp.requests.GetApplianceExportJobRequest;
import com.oracle.pic.rhino.client.acp.requests.GetDecryptionPassphraseRequest;
import com.oracle.pic.rhino.client.acp.requests.GetExportTransferProgressMetricsRequest;
import com.oracle.pic.rhino.client.acp.requests.InitializeIdentityRequest;
import com.oracle.pic.rhino.client.acp.requests.ListApplianceExportJobsRequest;
import com.oracle.pic.rhino.client.acp.requests.UpdateApplianceExportJobRequest;
import com.oracle.pic.rhino.client.acp.responses.AddBucketAccessPoliciesResponse;
import com.oracle.pic.rhino.client.acp.responses.AddDownLoadUserPublicKeyResponse;
import com.oracle.pic.rhino.client.acp.responses.CleanUpIdentityResponse;
import com.oracle.pic.rhino.client.acp.responses.GenerateDecryptionPassphraseResponse;
import com.oracle.pic.rhino.client.acp.responses.GetApplianceExportJobResponse;
import com.oracle.pic.rhino.client.acp.responses.GetDecryptionPassphraseResponse;
import com.oracle.pic.rhino.client.acp.responses.GetExportTransferProgressMetricsResponse;
import com.oracle.pic.rhino.client.acp.responses.InitializeIdentityResponse;
import com.oracle.pic.rhino.client.acp.responses.ListApplianceExportJobsResponse;
import com.oracle.pic.rhino.client.acp.responses.UpdateApplianceExportJobResponse;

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
 * Client for the appliance export job service.
 */
public class ApplianceExportJobClient implements ApplianceExportJob {
    private static final Logger LOG = LoggerFactory.getLogger(ApplianceExportJobClient.class);

    /**
     * Used both to create request signers and to look up region endpoints. Changing its names
     * changes the endpoints resolved by setRegion and the default endpoint format.
     */
    public static final Service SERVICE = Services.create("APPLIANCEEXPORTJOB", "datatransferservice");

    /**
     * The maximum number of immediate attempts if refreshableOnNotAuthenticated is used
     */
    private static final int MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS = 2;

    /**
     * Created once in the constructor and shared by every call. Later endpoint changes are applied
     * to it rather than by replacing it.
     */
    private final RestClient client;
    /**
     * Kept as the abstract type so each failure can be tested for
     * RefreshableOnNotAuthenticatedProvider.
     */
    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;

    /**
     * Instantiates a new Appliance export job client.
     *
     * @param authenticationDetailsProvider          the authentication details provider
     */
    public ApplianceExportJobClient(
            BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        // Delegates with a null configuration. The rest of the chain fills in a null configurator,
        // the STANDARD signer factory, an empty configurator list, a null endpoint and the default
        // strategy factory map.
        this(authenticationDetailsProvider, null);
    }

    /**
     * Instantiates a new Appliance export job client.
     *
     * @param authenticationDetailsProvider          the authentication details provider
     * @param configuration                     client configuration for this client
     */
    public ApplianceExportJobClient(
            BasicAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration) {
        // Delegates with no client configurator.
        this(authenticationDetailsProvider, configuration, null);
    }

    /**
     * Instantiates a new Appliance export job client.
     *
     * @param authenticationDetailsProvider          the authentication details provider
     * @param configuration                     client configuration for this client
     * @param clientConfigurator                a client configurator that is called on the internal ClientBuilder that is used to create
     *                                          {@link javax.ws.rs.client.Client} instances by this SDK.
     */
    public ApplianceExportJobClient(
            BasicAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator) {
        // The STANDARD signing strategy becomes the default signer factory.
        this(authenticationDetailsProvider, configuration, clientConfigurator,
                new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    /**
     * Instantiates a new Appliance export job client.
     *
     * @param authenticationDetailsProvider          the authentication details provider
     * @param configuration                     client configuration for this client
     * @param clientConfigurator                a client configurator that is called on the internal ClientBuilder that is used to create
     *                                          {@link javax.ws.rs.client.Client} instances by this SDK.
     * @param defaultRequestSignerFactory       creates a signer for signing http requests.
     */
    public ApplianceExportJobClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory) {
        // Starts with an empty list of additional configurators.
        this(authenticationDetailsProvider, configuration, clientConfigurator,
                defaultRequestSignerFactory, new ArrayList<ClientConfigurator>());
    }

    /**
     * Instantiates a new Appliance export job client.
     *
     * @param authenticationDetailsProvider          the authentication details provider
     * @param configuration                     client configuration for this client
     * @param clientConfigurator                a client configurator that is called on the internal ClientBuilder that is used to create
     *                                          {@link javax.ws.rs.client.Client} instances by this SDK.
     * @param defaultRequestSignerFactory       creates a signer for signing http requests.
     * @param additionalClientConfigurators     a list of further configurators that are called on the internal ClientBuilder
     */
    public ApplianceExportJobClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            List<ClientConfigurator> additionalClientConfigurators) {
        // A null endpoint leaves endpoint selection to the provider's region, if it has one.
        this(authenticationDetailsProvider, configuration, clientConfigurator,
                defaultRequestSignerFactory, additionalClientConfigurators, null);
    }

    /**
     * Instantiates a new Appliance export job client.
     *
     * @param authenticationDetailsProvider          the authentication details provider
     * @param configuration                     client configuration for this client
     * @param clientConfigurator                a client configurator that is called on the internal ClientBuilder that is used to create
     *                                          {@link javax.ws.rs.client.Client} instances by this SDK.
     * @param defaultRequestSignerFactory       creates a signer for signing http requests.
     * @param additionalClientConfigurators     a list of further configurators that are called on the internal ClientBuilder
     * @param endpoint                          A fully qualified endpoint URL, may be null. Example: `https://iaas.us-phoenix-1.oraclecloud.com`
     */
    public ApplianceExportJobClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint) {
        // Fills the strategy map with the default factories, which the basic-provider branch of
        // the main constructor reads for every SigningStrategy value.
        this(authenticationDetailsProvider, configuration, clientConfigurator,
                defaultRequestSignerFactory, DefaultRequestSignerFactory.createDefaultRequestSignerFactories(),
                additionalClientConfigurators, endpoint);
    }


    /**
     * Instantiates a new Appliance export job client.
     *
     * @param authenticationDetailsProvider          the authentication details provider
     * @param configuration                     client configuration for this client
     * @param clientConfigurator                a client configurator that is called on the internal ClientBuilder that is used to create
     *                                          {@link javax.ws.rs.client.Client} instances by this SDK.
     * @param defaultRequestSignerFactory       creates a signer for signing http requests.
     * @param signingStrategyRequestSignerFactories map of signing strategies to signer factories, used when the provider
     *                                          is a {@link BasicAuthenticationDetailsProvider}
     * @param additionalClientConfigurators     a list of further configurators that are called on the internal ClientBuilder
     * @param endpoint                          A fully qualified endpoint URL, may be null. Example: `https://iaas.us-phoenix-1.oraclecloud.com`
     */
    public ApplianceExportJobClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint) {
        // Stored because the retry check needs to know, on each failure, whether this provider can
        // be refreshed.
        this.authenticationDetailsProvider = authenticationDetailsProvider;

        RestClientFactory restClientFactory = RestClientFactoryBuilder.builder()
                .clientConfigurator(clientConfigurator)
                .additionalClientConfigurators(additionalClientConfigurators)
                .build();

        // The default signer is always built, whatever the provider type.
        RequestSigner defaultRequestSigner = defaultRequestSignerFactory.createRequestSigner(SERVICE, this.authenticationDetailsProvider);
        Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<SigningStrategy, RequestSigner>();
        // Per-strategy signers are added only for a BasicAuthenticationDetailsProvider. For any
        // other provider the strategy map is never read and the signer map stays empty.
        if(this.authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            for(SigningStrategy s: SigningStrategy.values()) {
                // Every SigningStrategy value is looked up, so for a basic provider the supplied
                // map must be non-null and hold a factory for each value. A missing entry fails
                // with a NullPointerException on the chained createRequestSigner call.
                requestSigners.put(s, signingStrategyRequestSignerFactories.get(s).createRequestSigner(SERVICE, authenticationDetailsProvider));
            }
        }
        // The client must exist before the region and endpoint steps below, because both end in
        // client.setEndpoint.
        client = restClientFactory.create(defaultRequestSigner, requestSigners, configuration);

        // The provider's region is applied first, so an explicit endpoint applied afterwards
        // overrides it. A null region from the provider is skipped.
        if (this.authenticationDetailsProvider instanceof RegionProvider) {
            RegionProvider provider = (RegionProvider) this.authenticationDetailsProvider;
            if (provider.getRegion() != null) {
                this.setRegion(provider.getRegion());
                if (endpoint != null) {
                    LOG.info("Authentication details provider configured for region '{}', but endpoint specifically set to '{}'. Using endpoint setting instead of region.", provider.getRegion(), endpoint);
                }
            }
        }
        // Applied last so it replaces any region-derived endpoint. With neither a provider region
        // nor an endpoint, no endpoint is set by the constructor.
        if (endpoint != null) {
            this.setEndpoint(endpoint);
        }
    }

    /**
     * A builder class for building instances of ApplianceExportJobClient
     */
    public static class Builder extends RegionalClientBuilder<Builder, ApplianceExportJobClient> {

        /**
         * Private, so builders come only from builder() and are always bound to SERVICE. The
         * STANDARD signer factory is the default until the caller replaces it.
         */
        private Builder(Service service) {
            super(service);
            requestSignerFactory = new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        @Override
        public ApplianceExportJobClient build(@NonNull AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            // Explicit check so a null provider fails with a NullPointerException naming the
            // parameter, before any client setup.
            if (authenticationDetailsProvider == null) {
                throw new NullPointerException("authenticationDetailsProvider");
            }

            // Every other setting is passed exactly as the builder holds it; a null endpoint is
            // allowed here.
            return new ApplianceExportJobClient(
                    authenticationDetailsProvider,
                    configuration,
                    clientConfigurator,
                    requestSignerFactory,
                    signingStrategyRequestSignerFactories,
                    additionalClientConfigurators,
                    endpoint);
        }
    }


    /**
     * Gets a builder for {@link ApplianceExportJobClient} configured for the Appliance Export Job service
     *
     * @return the builder for the ApplianceExportJobClient.
     */
    public static Builder builder() {
        // Each call returns a new builder, so settings are not shared between builders.
        return new Builder(SERVICE);
    }

    @Override
    public void setEndpoint(String endpoint) {
        // Logged at info because the endpoint redirects every later call on this client.
        LOG.info("Setting endpoint to {}", endpoint);
        client.setEndpoint(endpoint);
    }

    /**
    * Sets the region to call the service on.
    * <p>
    * Note: This will overwrite the region for subsequent calls.
    *
    * @param region the region to direct requests to. Required.
    */
    @Override
    public void setRegion(Region region) {
        // Only regions that map SERVICE to an endpoint are accepted. Otherwise an
        // IllegalArgumentException is thrown and the current endpoint is left unchanged.
        final Optional<String> endpoint =  region.getEndpoint(SERVICE);
        if (endpoint.isPresent()) {
            setEndpoint(endpoint.get());
            return;
        }
        throw new IllegalArgumentException(
            "Endpoint for " + SERVICE + " is not known in region " + region);
    }

    /**
     * Sets the region to call the service on.
     * <p>
     * The lower-cased regionId is looked up among the known {@link Region}s; if one is found, this method
     * behaves as {@link #setRegion(Region)}. Otherwise the endpoint is set to the default format given by
     * {@link Region#formatDefaultRegionEndpoint(Service, String)}.
     * <p>
     * Note: This will overwrite the region for subsequent calls.
     *
     * @param regionId MUST be non-null (nullity is not checked) and MUST be non-empty (an empty string will result in
     *                 invalid URIs being constructed)
     */
    @Override
    public void setRegion(String regionId) {
        // Lower-cased with a fixed locale so the result does not depend on the default locale; in
        // a Turkish locale, for example, "I" would not become "i". A null regionId fails here with
        // an uncaught NullPointerException.
        regionId = regionId.toLowerCase(Locale.ENGLISH);
        try {
            // The catch also covers setRegion(Region) throwing for a known region that has no
            // endpoint for this service. Both unknown ids and such regions therefore fall back to
            // the default endpoint format.
            final Region region = Region.fromRegionId(regionId);
            setRegion(region);
        } catch (IllegalArgumentException exception) {
            LOG.info("Unknown regionId '{}', falling back to default endpoint format", regionId);
            final String endpoint = Region.formatDefaultRegionEndpoint(SERVICE, regionId);
            setEndpoint(endpoint);
        }
    }

    @Override
    public void close() {
        // Closes only the underlying RestClient; the authentication provider is not closed here.
        client.close();
    }

     /**Add access policies to an ExportJob
     *
     * @param request required request to make to AddBucketAccessPolicies
     * @return A {@link AddBucketAccessPoliciesResponse} with details of the request or response
     *
     * @throws BmcException when an error occurs.
     */
    @Override
    public AddBucketAccessPoliciesResponse addBucketAccessPolicies(AddBucketAccessPoliciesRequest request) {
        LOG.trace("Called addBucketAccessPolicies");
        request = AddBucketAccessPoliciesConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = AddBucketAccessPoliciesConverter.fromRequest(client, request);
        Function<Response, AddBucketAccessPoliciesResponse> transformer = AddBucketAccessPoliciesConverter.fromResponse();
        // The request is intercepted once, and the invocation builder and transformer are built
        // once before the loop. A retry therefore resends the same invocation rather than
        // rebuilding it.
        int attempts = 0;
        while(true) {
            try {
                // The export user details are sent as the POST body.
                Response response = client.post(ib, request.getExportUserDetails(), request);
                return transformer.apply(response);
            } catch(BmcException e) {
                attempts++;
                // The attempt count is tested first, so the && short-circuits and no refresh is
                // started once the limit is reached. With the limit of 2, the first failure makes
                // attempts 1 and may retry once. The second failure makes attempts 2 and is
                // rethrown, so a request is sent at most twice.
                if (attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    continue;
                }
                throw e;
            }
        }
    }

     /**Add public key for the download user
     *
     * @param request required request to make to AddDownLoadUserPublicKey
     * @return A {@link AddDownLoadUserPublicKeyResponse} with details of the request or response
     *
     * @throws BmcException when an error occurs.
     */
    @Override
    public AddDownLoadUserPublicKeyResponse addDownLoadUserPublicKey(AddDownLoadUserPublicKeyRequest request) {
        LOG.trace("Called addDownLoadUserPublicKey");
        request = AddDownLoadUserPublicKeyConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = AddDownLoadUserPublicKeyConverter.fromRequest(client, request);
        Function<Response, AddDownLoadUserPublicKeyResponse> transformer = AddDownLoadUserPublicKeyConverter.fromResponse();
        // Same single-retry loop as addBucketAccessPolicies; only a refreshable-provider 401 leads
        // to a second attempt.
        int attempts = 0;
        while(true) {
            try {
                // The export user public key is sent as the POST body.
                Response response = client.post(ib, request.getExportUserPublicKey(), request);
                return transformer.apply(response);
            } catch(BmcException e) {
                attempts++;
                if (attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    continue;
                }
                throw e;
            }
        }
    }

     /**Clean-up identity
     *
     * @param request required request to make to CleanUpIdentity
     * @return A {@link CleanUpIdentityResponse} with details of the request or response
     *
     * @throws BmcException when an error occurs.
     */
    @Override
    public CleanUpIdentityResponse cleanUpIdentity(CleanUpIdentityRequest request) {
        LOG.trace("Called cleanUpIdentity");
        request = CleanUpIdentityConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = CleanUpIdentityConverter.fromRequest(client, request);
        Function<Response, CleanUpIdentityResponse> transformer = CleanUpIdentityConverter.fromResponse();
        // Same single-retry loop; the POST here carries no body argument.
        int attempts = 0;
        while(true) {
            try {
                Response response = client.post(ib, request);
                return transformer.apply(response);
            } catch(BmcException e) {
                attempts++;
                if (attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    continue;
                }
                throw e;
            }
        }
    }

     /**Generate decryption passphrase
     *
     * @param request required request to make to GenerateDecryptionPassphrase
     * @return A {@link GenerateDecryptionPassphraseResponse} with details of the request or response
     *
     * @throws BmcException when an error occurs.
     */
    @Override
    public GenerateDecryptionPassphraseResponse generateDecryptionPassphrase(GenerateDecryptionPassphraseRequest request) {
        LOG.trace("Called generateDecryptionPassphrase");
        request = GenerateDecryptionPassphraseConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = GenerateDecryptionPassphraseConverter.fromRequest(client, request);
        Function<Response, GenerateDecryptionPassphraseResponse> transformer = GenerateDecryptionPassphraseConverter.fromResponse();
        // Same single-retry loop; the POST here carries no body argument.
        int attempts = 0;
        while(true) {
            try {
                Response response = client.post(ib, request);
                return transformer.apply(response);
            } catch(BmcException e) {
                attempts++;
                if (attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    continue;
                }
                throw e;
            }
        }
    }

     /**Get appliance export job
     *
     * @param request required request to make to GetApplianceExportJob
     * @return A {@link GetApplianceExportJobResponse} with details of the request or response
     *
     * @throws BmcException when an error occurs.
     */
    @Override
    public GetApplianceExportJobResponse getApplianceExportJob(GetApplianceExportJobRequest request) {
        LOG.trace("Called getApplianceExportJob");
        request = GetApplianceExportJobConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = GetApplianceExportJobConverter.fromRequest(client, request);
        Function<Response, GetApplianceExportJobResponse> transformer = GetApplianceExportJobConverter.fromResponse();
        // Same single-retry loop around a GET.
        int attempts = 0;
        while(true) {
            try {
                Response response = client.get(ib, request);
                return transformer.apply(response);
            } catch(BmcException e) {
                attempts++;
                if (attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    continue;
                }
                throw e;
            }
        }
    }

     /**Get decryption passphrase
     *
     * @param request required request to make to GetDecryptionPassphrase
     * @return A {@link GetDecryptionPassphraseResponse} with details of the request or response
     *
     * @throws BmcException when an error occurs.
     */
    @Override
    public GetDecryptionPassphraseResponse getDecryptionPassphrase(GetDecryptionPassphraseRequest request) {
        LOG.trace("Called getDecryptionPassphrase");
        request = GetDecryptionPassphraseConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = GetDecryptionPassphraseConverter.fromRequest(client, request);
        Function<Response, GetDecryptionPassphraseResponse> transformer = GetDecryptionPassphraseConverter.fromResponse();
        // Same single-retry loop around a GET.
        int attempts = 0;
        while(true) {
            try {
                Response response = client.get(ib, request);
                return transformer.apply(response);
            } catch(BmcException e) {
                attempts++;
                if (attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    continue;
                }
                throw e;
            }
        }
    }

     /**Get the transfer progress metrics of an export job
     *
     * @param request required request to make to GetExportTransferProgressMetrics
     * @return A {@link GetExportTransferProgressMetricsResponse} with details of the request or response
     *
     * @throws BmcException when an error occurs.
     */
    @Override
    public GetExportTransferProgressMetricsResponse getExportTransferProgressMetrics(GetExportTransferProgressMetricsRequest request) {
        LOG.trace("Called getExportTransferProgressMetrics");
        request = GetExportTransferProgressMetricsConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = GetExportTransferProgressMetricsConverter.fromRequest(client, request);
        Function<Response, GetExportTransferProgressMetricsResponse> transformer = GetExportTransferProgressMetricsConverter.fromResponse();
        // Same single-retry loop around a GET.
        int attempts = 0;
        while(true) {
            try {
                Response response = client.get(ib, request);
                return transformer.apply(response);
            } catch(BmcException e) {
                attempts++;
                if (attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    continue;
                }
                throw e;
            }
        }
    }

     /**Initialize Identity
     *
     * @param request required request to make to InitializeIdentity
     * @return A {@link InitializeIdentityResponse} with details of the request or response
     *
     * @throws BmcException when an error occurs.
     */
    @Override
    public InitializeIdentityResponse initializeIdentity(InitializeIdentityRequest request) {
        LOG.trace("Called initializeIdentity");
        request = InitializeIdentityConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = InitializeIdentityConverter.fromRequest(client, request);
        Function<Response, InitializeIdentityResponse> transformer = InitializeIdentityConverter.fromResponse();
        // Same single-retry loop as the other calls.
        int attempts = 0;
        while(true) {
            try {
                // The value of getCutomerTenancyId() is sent as the POST body.
                Response response = client.post(ib, request.getCutomerTenancyId(), request);
                return transformer.apply(response);
            } catch(BmcException e) {
                attempts++;
                if (attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    continue;
                }
                throw e;
            }
        }
    }

     /**List appliance export jobs
     *
     * @param request required request to make to ListApplianceExportJobs
     * @return A {@link ListApplianceExportJobsResponse} with details of the request or response
     *
     * @throws BmcException when an error occurs.
     */
    @Override
    public ListApplianceExportJobsResponse listApplianceExportJobs(ListApplianceExportJobsRequest request) {
        LOG.trace("Called listApplianceExportJobs");
        request = ListApplianceExportJobsConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = ListApplianceExportJobsConverter.fromRequest(client, request);
        Function<Response, ListApplianceExportJobsResponse> transformer = ListApplianceExportJobsConverter.fromResponse();
        // Same single-retry loop around a GET.
        int attempts = 0;
        while(true) {
            try {
                Response response = client.get(ib, request);
                return transformer.apply(response);
            } catch(BmcException e) {
                attempts++;
                if (attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    continue;
                }
                throw e;
            }
        }
    }

     /**Update appliance export job
     *
     * @param request required request to make to UpdateApplianceExportJob
     * @return A {@link UpdateApplianceExportJobResponse} with details of the request or response
     *
     * @throws BmcException when an error occurs.
     */
    @Override
    public UpdateApplianceExportJobResponse updateApplianceExportJob(UpdateApplianceExportJobRequest request) {
        LOG.trace("Called updateApplianceExportJob");
        request = UpdateApplianceExportJobConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = UpdateApplianceExportJobConverter.fromRequest(client, request);
        Function<Response, UpdateApplianceExportJobResponse> transformer = UpdateApplianceExportJobConverter.fromResponse();
        // Same single-retry loop; this is the only call sent as a PUT, with the update details as
        // its body.
        int attempts = 0;
        while(true) {
            try {
                Response response = client.put(ib, request.getUpdateApplianceExportJobDetails(), request);
                return transformer.apply(response);
            } catch(BmcException e) {
                attempts++;
                if (attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    continue;
                }
                throw e;
            }
        }
    }

    /**
     * Decides whether a failed call gets one more immediate attempt. Only a 401 qualifies, and
     * only when the provider implements RefreshableOnNotAuthenticatedProvider. The provider is
     * refreshed here, before true is returned, so the repeated call is signed with new
     * credentials. Any other status or provider type returns false, and the caller rethrows the
     * original exception.
     */
    private boolean canRetryRequestIfRefreshableAuthTokenUsed(BmcException e) {
        // if the request fails with a 401 and the authentication details provider is refreshable,
        // refresh the credentials so the request can be retried
        if (e.getStatusCode() == 401 && authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            ((RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider).refresh();
            return true;
        }
        return false;
    }

    /**
     * Package-private, so only code in this package can reach the underlying RestClient.
     */
    RestClient getClient() {
        return client;
    }
}
