/*
 * Synchronous client for the appliance service, built on a shared RestClient plus the
 * authentication provider that signs its requests. The constructors narrow down to one that builds
 * the request signers and the RestClient, then takes the endpoint from the provider's region and
 * lets an explicit endpoint override it; without either, the endpoint stays unset until
 * setEndpoint or setRegion is called. Every operation runs the same path: the converter's
 * interceptRequest, then fromRequest to build the invocation, then a GET, POST or PUT, then the
 * converter's response transformer. A BmcException is retried only on a 401 with a refreshable
 * provider. The Builder collects settings and hands them to the widest constructor.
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
import com.oracle.pic.rhino.client.ims.internal.http.AddApplianceConverter;
import com.oracle.pic.rhino.client.ims.internal.http.AssignApplianceConverter;
import com.oracle.pic.rhino.client.ims.internal.http.GetApplianceBySerialConverter;
import com.oracle.pic.rhino.client.ims.internal.http.ListApplianceConverter;
import com.oracle.pic.rhino.client.ims.internal.http.RotateBiosPasswordConverter;
import com.oracle.pic.rhino.client.ims.internal.http.UnassignApplianceConverter;
import com.oracle.pic.rhino.client.ims.internal.http.UpdateApplianceConverter;
import com.oracle.pic.rhino.client.ims.requests.AddApplianceRequest;
import com.oracle.pic.rhino.client.ims.requests.AssignApplianceRequest;
import com.oracle.pic.rhino.client.ims.requests.GetApplianceBySerialRequest;
import com.oracle.pic.rhino.client.ims.requests.ListApplianceRequest;
import com.oracle.pic.rhino.client.ims.requests.RotateBiosPasswordRequest;
import com.oracle.pic.rhino.client.ims.requests.UnassignApplianceRequest;
import com.oracle.pic.rhino.client.ims.requests.UpdateApplianceRequest;
import com.oracle.pic.rhino.client.ims.responses.AddApplianceResponse;
import com.oracle.pic.rhino.client.ims.responses.AssignApplianceResponse;
import com.oracle.pic.rhino.client.ims.responses.GetApplianceBySerialResponse;
import com.oracle.pic.rhino.client.ims.responses.ListApplianceResponse;
import com.oracle.pic.rhino.client.ims.responses.RotateBiosPasswordResponse;
import com.oracle.pic.rhino.client.ims.responses.UnassignApplianceResponse;
import com.oracle.pic.rhino.client.ims.responses.UpdateApplianceResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.ws.rs.core.Response;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplianceClient implements Appliance {

    private static final Logger LOG = LoggerFactory.getLogger(ApplianceClient.class);

    /**
     * Used for three things: creating request signers, looking up a region's endpoint and
     * formatting the fallback endpoint for an unknown region id.
     */
    public static final Service SERVICE = Services.create("APPLIANCE", "datatransferservice");

    /**
     * Despite the name, this caps total attempts, not retries: with 2, the first failure sets
     * attempts to 1 and may retry, and the second failure sets it to 2 and is rethrown, so a call
     * goes out at most twice.
     */
    private static final int MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS = 2;

    /**
     * One RestClient serves every operation, so changing its endpoint affects all later calls from
     * this instance.
     */
    private final RestClient client;

    /**
     * Kept after construction because a 401 may trigger a refresh on it in
     * canRetryRequestIfRefreshableAuthTokenUsed.
     */
    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;

    /**
     * Each narrower constructor fills in one default and delegates; only the constructor taking a
     * signer-factory map does the real work.
     */
    public ApplianceClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        this(authenticationDetailsProvider, (ClientConfiguration)null);
    }

    public ApplianceClient(
        BasicAuthenticationDetailsProvider authenticationDetailsProvider,
        ClientConfiguration configuration) {
        this(authenticationDetailsProvider, configuration, null);
    }

    public ApplianceClient(
        BasicAuthenticationDetailsProvider authenticationDetailsProvider,
        ClientConfiguration configuration,
        ClientConfigurator clientConfigurator) {
        // Defaults to signing with the STANDARD strategy.
        this(
            authenticationDetailsProvider,
            configuration,
            clientConfigurator,
            new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    public ApplianceClient(
        AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
        ClientConfiguration configuration,
        ClientConfigurator clientConfigurator,
        RequestSignerFactory defaultRequestSignerFactory) {
        // No additional client configurators by default.
        this(
            authenticationDetailsProvider,
            configuration,
            clientConfigurator,
            defaultRequestSignerFactory,
            new ArrayList<>());
    }

    public ApplianceClient(
        AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
        ClientConfiguration configuration,
        ClientConfigurator clientConfigurator,
        RequestSignerFactory defaultRequestSignerFactory,
        List<ClientConfigurator> additionalClientConfigurators) {
        // A null endpoint leaves the choice to the provider's region, if it has one.
        this(
            authenticationDetailsProvider,
            configuration,
            clientConfigurator,
            defaultRequestSignerFactory,
            additionalClientConfigurators,
            null);
    }

    public ApplianceClient(
        AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
        ClientConfiguration configuration,
        ClientConfigurator clientConfigurator,
        RequestSignerFactory defaultRequestSignerFactory,
        List<ClientConfigurator> additionalClientConfigurators,
        String endpoint) {
        // Supplies the default per-strategy signer factories.
        this(
            authenticationDetailsProvider,
            configuration,
            clientConfigurator,
            defaultRequestSignerFactory,
            DefaultRequestSignerFactory.createDefaultRequestSignerFactories(),
            additionalClientConfigurators,
            endpoint
        );
    }

    /**
     * Steps run in a fixed order: signers, then the RestClient, then region, then endpoint,
     * because the last two write to the client.
     */
    public ApplianceClient(
        AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
        ClientConfiguration configuration,
        ClientConfigurator clientConfigurator,
        RequestSignerFactory defaultRequestSignerFactory,
        Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
        List<ClientConfigurator> additionalClientConfigurators,
        String endpoint) {
        this.authenticationDetailsProvider = authenticationDetailsProvider;

        final RestClientFactory restClientFactory = RestClientFactoryBuilder
                                                .builder()
                                                .clientConfigurator(clientConfigurator)
                                                .additionalClientConfigurators(additionalClientConfigurators)
                                                .build();

        // The default signer is built for every provider type, unlike the per-strategy signers
        // below.
        RequestSigner defaultRequestSigner = defaultRequestSignerFactory.createRequestSigner(
            SERVICE,
            this.authenticationDetailsProvider);

        /* Signers per signing strategy are only built for basic auth providers.
         * For other providers the map stays empty.
         */
        Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();
        if (this.authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            for (SigningStrategy s : SigningStrategy.values()) {
                // Every SigningStrategy value needs an entry in
                // signingStrategyRequestSignerFactories; a missing one makes get return null and
                // the chained call throw NullPointerException.
                requestSigners.put(
                    s,
                    signingStrategyRequestSignerFactories
                        .get(s)
                        .createRequestSigner(SERVICE, authenticationDetailsProvider));
            }
        }

        // Must come before setRegion and setEndpoint below, since both delegate to this field and
        // would otherwise read it before assignment.
        this.client = restClientFactory.create(
            defaultRequestSigner,
            requestSigners,
            configuration);

        if (this.authenticationDetailsProvider instanceof RegionProvider) {
            RegionProvider provider = (RegionProvider) this.authenticationDetailsProvider;
            if (provider.getRegion() != null) {
                // Throws IllegalArgumentException, failing construction, if this region has no
                // endpoint for SERVICE.
                setRegion(provider.getRegion());
                if (endpoint != null) {
                    LOG.info("Authentication details provider configured for region '{}', " +
                            "but endpoint specifically set to '{}'. Using endpoint setting instead of region.",
                        provider.getRegion(), endpoint);
                }
            }
        }
        // Runs after the region step, so an explicit endpoint always wins over the provider's
        // region.
        if (endpoint != null) {
            this.setEndpoint(endpoint);
        }
    }

    public static Builder builder() {
        return new Builder(SERVICE);
    }

    @Override
    public void setEndpoint(String endpoint) {
        LOG.info("Setting endpoint to {}", endpoint);
        client.setEndpoint(endpoint);
    }

    @Override
    public void setRegion(Region region) {
        // Guava Optional: an absent endpoint for SERVICE in this region becomes an
        // IllegalArgumentException instead of a silent default.
        final Optional<String> endpoint = region.getEndpoint(SERVICE);
        if (endpoint.isPresent()) {
            setEndpoint(endpoint.get());
        } else {
            throw new IllegalArgumentException("Endpoint for " + SERVICE + " is not known in region " + region);
        }
    }

    @Override
    public void setRegion(String regionId) {
        // Locale.ENGLISH keeps case mapping independent of the default locale, so "US-PHOENIX-1"
        // becomes "us-phoenix-1" everywhere; a null regionId throws NullPointerException here.
        regionId = regionId.toLowerCase(Locale.ENGLISH);
        // The try covers both the lookup and setRegion(region), so an unknown id and a known
        // region lacking this service's endpoint both fall back to the formatted default endpoint.
        try {
            final Region region = Region.fromRegionId(regionId);
            setRegion(region);
        } catch (IllegalArgumentException e) {
            LOG.info("Unknown regionId '{}', falling back to default endpoint format", regionId);
            final String endpoint = Region.formatDefaultRegionEndpoint(SERVICE, regionId);
            setEndpoint(endpoint);
        }
    }

    @Override
    public void close() {
        // Closes the RestClient shared by every operation on this instance.
        client.close();
    }

    @Override
    public AddApplianceResponse addAppliance(AddApplianceRequest request) {
        LOG.trace("Called addAppliance");
        request = AddApplianceConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = AddApplianceConverter.fromRequest(client, request);

        Function<Response, AddApplianceResponse> transformer = AddApplianceConverter.fromResponse();

        int attempts = 0;
        while (true) {
            try {
                final Response response =
                    client.post(
                         ib,
                         request.getAppliance(),
                         request
                    );
                return transformer.apply(response);
            } catch (BmcException e) {
                // The attempt check comes first, so on the final failure the short-circuit skips
                // canRetryRequestIfRefreshableAuthTokenUsed and no refresh happens before the
                // rethrow.
                if (++attempts >= MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS ||
                    !canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    throw e;
                }
            }
        }
    }

    @Override
    public AssignApplianceResponse assignAppliance(AssignApplianceRequest request) {
        LOG.trace("Called assignAppliance");
        request = AssignApplianceConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = AssignApplianceConverter.fromRequest(client, request);

        Function<Response, AssignApplianceResponse> transformer = AssignApplianceConverter.fromResponse();

        int attempts = 0;
        while (true) {
            try {
                final Response response =
                    client.post(
                         ib,
                         request.getDeployment(),
                         request
                    );
                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts >= MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS ||
                    !canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    throw e;
                }
            }
        }
    }

    @Override
    public GetApplianceBySerialResponse getApplianceBySerial(GetApplianceBySerialRequest request) {
        LOG.trace("Called getApplianceBySerial");
        request = GetApplianceBySerialConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = GetApplianceBySerialConverter.fromRequest(client, request);

        Function<Response, GetApplianceBySerialResponse> transformer = GetApplianceBySerialConverter.fromResponse();

        int attempts = 0;
        while (true) {
            try {
                final Response response =
                    client.get(
                         ib,
                         request
                    );
                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts >= MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS ||
                    !canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    throw e;
                }
            }
        }
    }

    @Override
    public ListApplianceResponse listAppliance(ListApplianceRequest request) {
        LOG.trace("Called listAppliance");
        request = ListApplianceConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = ListApplianceConverter.fromRequest(client, request);

        Function<Response, ListApplianceResponse> transformer = ListApplianceConverter.fromResponse();

        int attempts = 0;
        while (true) {
            try {
                final Response response =
                    client.get(
                         ib,
                         request
                    );
                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts >= MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS ||
                    !canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    throw e;
                }
            }
        }
    }

    @Override
    public RotateBiosPasswordResponse rotateBiosPassword(RotateBiosPasswordRequest request) {
        LOG.trace("Called rotateBiosPassword");
        request = RotateBiosPasswordConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = RotateBiosPasswordConverter.fromRequest(client, request);

        Function<Response, RotateBiosPasswordResponse> transformer = RotateBiosPasswordConverter.fromResponse();

        int attempts = 0;
        while (true) {
            try {
                final Response response =
                    client.post(
                         ib,
                         request
                    );
                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts >= MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS ||
                    !canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    throw e;
                }
            }
        }
    }

    @Override
    public UnassignApplianceResponse unassignAppliance(UnassignApplianceRequest request) {
        LOG.trace("Called unassignAppliance");
        request = UnassignApplianceConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = UnassignApplianceConverter.fromRequest(client, request);

        Function<Response, UnassignApplianceResponse> transformer = UnassignApplianceConverter.fromResponse();

        int attempts = 0;
        while (true) {
            try {
                final Response response =
                    client.post(
                         ib,
                         request
                    );
                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts >= MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS ||
                    !canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    throw e;
                }
            }
        }
    }

    @Override
    public UpdateApplianceResponse updateAppliance(UpdateApplianceRequest request) {
        LOG.trace("Called updateAppliance");
        request = UpdateApplianceConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = UpdateApplianceConverter.fromRequest(client, request);

        Function<Response, UpdateApplianceResponse> transformer = UpdateApplianceConverter.fromResponse();

        int attempts = 0;
        while (true) {
            try {
                final Response response =
                    client.put(
                         ib,
                         request.getUpdateApplianceDetails(),
                         request
                    );
                return transformer.apply(response);
            } catch (BmcException e) {
                if (++attempts >= MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS ||
                    !canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    throw e;
                }
            }
        }
    }

    /**
     * Has a side effect: when it returns true, it has already refreshed the provider so the next
     * attempt signs with new credentials. Any status other than 401, or a provider that is not
     * refreshable, returns false and the caller rethrows at once.
     */
    private boolean canRetryRequestIfRefreshableAuthTokenUsed(BmcException e) {
        if (e.getStatusCode() == 401 &&
            authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // refresh the authentication details
            ((RefreshableOnNotAuthenticatedProvider)authenticationDetailsProvider).refresh();
            return true;
        }

        return false;
    }

    /**
     * Package-private access to the shared RestClient.
     */
    RestClient getClient() {
        return this.client;
    }

    /**
     * Region and endpoint handling come from RegionalClientBuilder; this subclass only sets the
     * default signer factory and builds the client.
     */
    public static class Builder extends RegionalClientBuilder<Builder, ApplianceClient> {

        private Builder(Service service) {
            super(service);
            // Starts with STANDARD signing, matching the default of the short constructors.
            this.requestSignerFactory = new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        @Override
        public ApplianceClient build(@NonNull AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            return new ApplianceClient(
                authenticationDetailsProvider,
                this.configuration,
                this.clientConfigurator,
                this.requestSignerFactory,
                this.signingStrategyRequestSignerFactories,
                this.additionalClientConfigurators,
                this.endpoint
            );
        }
    }
}
