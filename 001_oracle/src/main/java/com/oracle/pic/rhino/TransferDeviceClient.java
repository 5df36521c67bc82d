/*
 * Acts as the synchronous client for the transfer device API, turning typed request objects into
 * signed HTTP calls and their responses back into typed results. Every constructor funnels into
 * the seven-argument one, which builds a RestClient with a default request signer and a
 * per-strategy signer map, then sets the endpoint from the provider's region or from an explicit
 * endpoint. Each operation passes its request through its converter's interceptRequest and
 * fromRequest, sends it on the shared RestClient, and maps the JAX-RS response with the
 * converter's transformer. All five operations share one retry rule: a 401 with a refreshable
 * provider refreshes credentials and repeats the call, within two attempts in total.
 */
package com.oracle.pic.rhino;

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
import com.oracle.pic.rhino.internal.http.CreateTransferDeviceConverter;
import com.oracle.pic.rhino.internal.http.DeleteTransferDeviceConverter;
import com.oracle.pic.rhino.internal.http.GetTransferDeviceConverter;
import com.oracle.pic.rhino.internal.http.ListTransferDevicesConverter;
import com.oracle.pic.rhino.internal.http.UpdateTransferDeviceConverter;
import com.oracle.pic.rhino.requests.CreateTransferDeviceRequest;
import com.oracle.pic.rhino.requests.DeleteTransferDeviceRequest;
import com.oracle.pic.rhino.requests.GetTransferDeviceRequest;
import com.oracle.pic.rhino.requests.ListTransferDevicesRequest;
import com.oracle.pic.rhino.requests.UpdateTransferDeviceRequest;
import com.oracle.pic.rhino.responses.CreateTransferDeviceResponse;
import com.oracle.pic.rhino.responses.DeleteTransferDeviceResponse;
import com.oracle.pic.rhino.responses.GetTransferDeviceResponse;
import com.oracle.pic.rhino.responses.ListTransferDevicesResponse;
import com.oracle.pic.rhino.responses.UpdateTransferDeviceResponse;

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
 * Service client implementation for TransferDevice
 *
 * NOTE: Avoid using constructors directly. Prefer builder (example below):
 *
 * <pre>
 * <code>
 * TransferDevice myClient = TransferDeviceClient.builder()
 *        .clientConfiguration(myClientConfiguration).build(myBasicAuthenticationDetailsProvider);
 * </code>
 * </pre>
 *
 */
public class TransferDeviceClient implements TransferDevice {

    private static final Logger LOG = LoggerFactory.getLogger(TransferDeviceClient.class);

    /**
     * Service identity passed to every request signer and used by setRegion to look up this
     * service's endpoint in a Region, or to format a default one.
     */
    public static final Service SERVICE = Services.create("TRANSFERDEVICE", "datatransferservice");

    /**
     * Caps the attempts per operation call, the first one included, so a 401 causes at most one
     * immediate refresh-and-retry: the counter reaches 1 after the first failure, which may retry,
     * and 2 after the second, which is rethrown.
     */
    private static final int MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS = 2;

    /**
     * One RestClient is shared by every operation, so setEndpoint and setRegion change the target
     * of all later calls on this instance.
     */
    private final RestClient client;
    /**
     * Kept past construction so canRetryRequestIfRefreshableAuthTokenUsed can check its type and
     * refresh it on a 401.
     */
    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;

    /**
     * Creates a new TransferDeviceClient.
     *
     * @param authenticationDetailsProvider The authentication details
     * provider that will be used to sign requests.
     */
    public TransferDeviceClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        // A null configuration is passed on to RestClientFactory.create unchanged.
        this(authenticationDetailsProvider, null);
    }

    /**
     * Creates a new TransferDeviceClient.
     *
     * @param authenticationDetailsProvider The authentication details
     * provider that will be used to sign requests.
     * @param configuration The client configuration
     */
    public TransferDeviceClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration) {
        this(authenticationDetailsProvider, configuration, null);
    }

    /**
     * Creates a new TransferDeviceClient.
     *
     * @param authenticationDetailsProvider The authentication details
     * provider that will be used to sign requests.
     * @param configuration The client configuration
     * @param clientConfigurator custom client configurator
     */
    public TransferDeviceClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration, ClientConfigurator clientConfigurator) {
        // Supplies the STANDARD signing strategy as the default signer factory when none is given.
        this(authenticationDetailsProvider, configuration, clientConfigurator, new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    /**
     * Creates a new TransferDeviceClient.
     *
     * @param authenticationDetailsProvider The authentication details
     * provider that will be used to sign requests.
     * @param configuration The client configuration
     * @param clientConfigurator custom client configurator
     * @param defaultRequestSignerFactory request signer factory
     */
    public TransferDeviceClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration, ClientConfigurator clientConfigurator, RequestSignerFactory defaultRequestSignerFactory) {
        // Starts with an empty list of additional client configurators.
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory, new ArrayList<ClientConfigurator>());
    }

    /**
     * Creates a new TransferDeviceClient.
     *
     * @param authenticationDetailsProvider The authentication details provider that will be used to sign requests.
     * @param configuration The client configuration
     * @param clientConfigurator custom client configurator
     * @param defaultRequestSignerFactory request signer factory
     * @param additionalClientConfigurators additional client configurator classes
     */
    public TransferDeviceClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                                   ClientConfiguration configuration,
                                   ClientConfigurator clientConfigurator,
                                   RequestSignerFactory defaultRequestSignerFactory,
                                   List<ClientConfigurator> additionalClientConfigurators) {
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory, additionalClientConfigurators, null);
    }

    /**
     * Creates a new TransferDeviceClient.
     *
     * @param authenticationDetailsProvider The authentication details provider that will be used to sign requests.
     * @param configuration The client configuration
     * @param clientConfigurator custom client configurator
     * @param defaultRequestSignerFactory request signer factory
     * @param additionalClientConfigurators additional client configurator classes
     * @param endpoint The endpoint to send requests to. If null, the endpoint of the provider's region is used, if it has one.
     */
    public TransferDeviceClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                                   ClientConfiguration configuration,
                                   ClientConfigurator clientConfigurator,
                                   RequestSignerFactory defaultRequestSignerFactory,
                                   List<ClientConfigurator> additionalClientConfigurators,
                                   String endpoint) {
        // Fills in the per-strategy signer factories from the defaults, so every SigningStrategy
        // value has a factory when the map is read below.
        this(authenticationDetailsProvider, configuration, clientConfigurator, defaultRequestSignerFactory, DefaultRequestSignerFactory.createDefaultRequestSignerFactories(), additionalClientConfigurators, endpoint);
    }

    /**
     * Creates a new TransferDeviceClient.
     *
     * @param authenticationDetailsProvider The authentication details provider that will be used to sign requests.
     * @param configuration The client configuration
     * @param clientConfigurator custom client configurator
     * @param defaultRequestSignerFactory request signer factory
     * @param signingStrategyRequestSignerFactories signing strategy request signers
     * @param additionalClientConfigurators additional client configurator classes
     * @param endpoint The endpoint to send requests to. If null, the endpoint of the provider's region is used, if it has one.
     */
    public TransferDeviceClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                                   ClientConfiguration configuration,
                                   ClientConfigurator clientConfigurator,
                                   RequestSignerFactory defaultRequestSignerFactory,
                                   Map<SigningStrategy, RequestSignerFactory> signingStrategyRequestSignerFactories,
                                   List<ClientConfigurator> additionalClientConfigurators,
                                   String endpoint) {
        // Assigned first because the signer creation and the region lookup below read this field.
        this.authenticationDetailsProvider = authenticationDetailsProvider;
        final RestClientFactory restClientFactory = RestClientFactoryBuilder.builder()
                .clientConfigurator(clientConfigurator)
                .additionalClientConfigurators(additionalClientConfigurators)
                .build();
        // The factory is dereferenced directly, so a null defaultRequestSignerFactory fails here
        // with a NullPointerException.
        RequestSigner defaultRequestSigner = defaultRequestSignerFactory.createRequestSigner(TransferDeviceClient.SERVICE, this.authenticationDetailsProvider);

        // For providers that are not BasicAuthenticationDetailsProvider this map stays empty and
        // only the default signer is handed to the RestClient.
        Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();
        if (this.authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
            // Per-strategy request signers are only created for basic authentication details providers
            for (SigningStrategy s : SigningStrategy.values()) {
                // Needs a factory for every SigningStrategy value; a map missing one makes get
                // return null and the call throws a NullPointerException.
                requestSigners.put(
                        s,
                        signingStrategyRequestSignerFactories.get(s).createRequestSigner(TransferDeviceClient.SERVICE, authenticationDetailsProvider));
            }
        }
        // The client is created before any endpoint is set, because both setRegion and setEndpoint
        // write into it.
        this.client = restClientFactory.create(defaultRequestSigner, requestSigners, configuration);

        // The region is applied before the explicit endpoint, so when both exist the endpoint set
        // last wins, as the log message states.
        if (this.authenticationDetailsProvider instanceof RegionProvider) {
            RegionProvider provider = (RegionProvider) this.authenticationDetailsProvider;
            if (provider.getRegion() != null) {
                // Throws IllegalArgumentException from the constructor if the provider's region
                // has no known endpoint for this service.
                setRegion(provider.getRegion());
                if (endpoint != null) {
                    LOG.info("Authentication details provider configured for region '{}', but endpoint specifically set to '{}'. Using endpoint setting instead of region.",
                            provider.getRegion(),
                            endpoint);
                }
            }
        }
        // Runs whether or not a region was applied; with neither a region nor an endpoint the
        // client is left with no endpoint set here.
        if (endpoint != null) {
            this.setEndpoint(endpoint);
        }
    }

    /**
     * The builder starts with a STANDARD signer factory and collects the settings that build hands
     * to the full constructor.
     */
    public static Builder builder() {
        return new Builder(SERVICE);
    }

    @Override
    public void setEndpoint(String endpoint) {
        LOG.info("Setting endpoint to {}", endpoint);
        // Only the shared RestClient's endpoint changes; signers and configuration stay as built.
        client.setEndpoint(endpoint);
    }

    @Override
    public void setRegion(Region region) {
        // Region.getEndpoint returns an absent Optional when the region has no known endpoint for
        // SERVICE.
        Optional<String> endpoint = region.getEndpoint(SERVICE);
        if (endpoint.isPresent()) {
            setEndpoint(endpoint.get());
            return;
        }
        // The message names both the service and the region to make the missing pairing visible.
        throw new IllegalArgumentException("Endpoint for " + SERVICE + " is not known in region " + region);
    }

    @Override
    public void setRegion(String regionId) {
        // Lowercased with Locale.ENGLISH so, for example, "US-PHOENIX-1" becomes "us-phoenix-1" no
        // matter the JVM's default locale.
        regionId = regionId.toLowerCase(Locale.ENGLISH);
        try {
            // The catch below covers both an unknown region id and a known region without an
            // endpoint for this service, since setRegion(Region) also throws
            // IllegalArgumentException; both cases end in the default-format endpoint.
            final Region region = Region.fromRegionId(regionId);
            setRegion(region);
        } catch (IllegalArgumentException e) {
            LOG.info("Unknown regionId '{}', falling back to default endpoint format", regionId);
            // Builds the endpoint from the service and the lowercased id instead of a Region
            // lookup.
            String endpoint = Region.formatDefaultRegionEndpoint(SERVICE, regionId);
            this.setEndpoint(endpoint);
        }
    }

    @Override
    public void close() {
        // After close the shared RestClient is released, so later operation calls on this instance
        // go through a closed client.
        client.close();
    }

    @Override
    public CreateTransferDeviceResponse createTransferDevice(CreateTransferDeviceRequest request) {
        LOG.trace("Called createTransferDevice");
        // The intercepted request replaces the caller's, so the invocation builder, the body and
        // the retry loop all use the returned object.
        request = CreateTransferDeviceConverter.interceptRequest(request);
        // The invocation builder is built once and reused on each retry; only the call itself is
        // repeated.
        WrappedInvocationBuilder ib = CreateTransferDeviceConverter.fromRequest(client, request);
        Function<javax.ws.rs.core.Response, CreateTransferDeviceResponse> transformer
                = CreateTransferDeviceConverter.fromResponse();
        // Counts failed attempts; with a limit of 2, one 401 with a refreshable provider leads to
        // exactly one more try before the exception propagates.
        int attempts = 0;
        while (true) {
            try {
                // Sends the create details as the POST body, with the request passed along for the
                // client's own use.
                final javax.ws.rs.core.Response response = client.post(ib, request.getCreateTransferDeviceDetails(), request);
                return transformer.apply(response);
            } catch (BmcException e) {
                // Pre-increment counts this failure before the check; any non-401 error, or a 401
                // without a refreshable provider, is rethrown at once without retry.
                if (++attempts >= MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS || !canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    throw e;
                }
            }
        }
    }

    @Override
    public DeleteTransferDeviceResponse deleteTransferDevice(DeleteTransferDeviceRequest request) {
        LOG.trace("Called deleteTransferDevice");
        request = DeleteTransferDeviceConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = DeleteTransferDeviceConverter.fromRequest(client, request);
        Function<javax.ws.rs.core.Response, DeleteTransferDeviceResponse> transformer
                = DeleteTransferDeviceConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // DELETE carries no body, unlike create and update.
                final javax.ws.rs.core.Response response = client.delete(ib, request);
                return transformer.apply(response);
            } catch (BmcException e) {
                // Same retry rule as createTransferDevice: a refresh and one retry at most, and
                // only on a 401.
                if (++attempts >= MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS || !canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    throw e;
                }
            }
        }
    }

    @Override
    public GetTransferDeviceResponse getTransferDevice(GetTransferDeviceRequest request) {
        LOG.trace("Called getTransferDevice");
        request = GetTransferDeviceConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = GetTransferDeviceConverter.fromRequest(client, request);
        Function<javax.ws.rs.core.Response, GetTransferDeviceResponse> transformer
                = GetTransferDeviceConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // Fetches a single device with a GET and no body; the converter decides what the
                // request path and parameters are.
                final javax.ws.rs.core.Response response = client.get(ib, request);
                return transformer.apply(response);
            } catch (BmcException e) {
                // A second failure, or any failure that is not a refreshable 401, propagates to
                // the caller unchanged.
                if (++attempts >= MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS || !canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    throw e;
                }
            }
        }
    }

    @Override
    public ListTransferDevicesResponse listTransferDevices(ListTransferDevicesRequest request) {
        LOG.trace("Called listTransferDevices");
        request = ListTransferDevicesConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = ListTransferDevicesConverter.fromRequest(client, request);
        Function<javax.ws.rs.core.Response, ListTransferDevicesResponse> transformer
                = ListTransferDevicesConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // Same GET path as getTransferDevice, with ListTransferDevicesConverter building
                // the invocation and parsing the list result.
                final javax.ws.rs.core.Response response = client.get(ib, request);
                return transformer.apply(response);
            } catch (BmcException e) {
                // Retries only after a 401 refreshed the credentials, within the two-attempt
                // limit.
                if (++attempts >= MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS || !canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    throw e;
                }
            }
        }
    }

    @Override
    public UpdateTransferDeviceResponse updateTransferDevice(UpdateTransferDeviceRequest request) {
        LOG.trace("Called updateTransferDevice");
        request = UpdateTransferDeviceConverter.interceptRequest(request);
        WrappedInvocationBuilder ib = UpdateTransferDeviceConverter.fromRequest(client, request);
        Function<javax.ws.rs.core.Response, UpdateTransferDeviceResponse> transformer
                = UpdateTransferDeviceConverter.fromResponse();
        int attempts = 0;
        while (true) {
            try {
                // Sends the update details as the PUT body, mirroring the POST in
                // createTransferDevice.
                final javax.ws.rs.core.Response response = client.put(ib, request.getUpdateTransferDeviceDetails(), request);
                return transformer.apply(response);
            } catch (BmcException e) {
                // Same retry rule as the other operations, after the credentials refresh on a 401.
                if (++attempts >= MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS || !canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    throw e;
                }
            }
        }
    }

    /**
     * Returns true only for a 401 when the provider implements
     * RefreshableOnNotAuthenticatedProvider, refreshing it first as a side effect; for every other
     * status or provider type it returns false and refreshes nothing.
     */
    private boolean canRetryRequestIfRefreshableAuthTokenUsed(BmcException e) {
        if (e.getStatusCode() == 401 &&
                authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            // On a 401, refresh the credentials so the caller can retry immediately, without back-off.
            ((RefreshableOnNotAuthenticatedProvider) authenticationDetailsProvider).refresh();
            // The caller's loop repeats the request straight away, so the refreshed credentials
            // are used on the next attempt.
            return true;
        }
        return false;
    }

    /**
     * Package-private accessor exposing the shared RestClient to code in the same package.
     */
    RestClient getClient() {
        return this.client;
    }
    /**
     * Builds a TransferDeviceClient from settings gathered by RegionalClientBuilder:
     * configuration, configurators, signer factories and endpoint.
     */
    public static class Builder extends RegionalClientBuilder<Builder, TransferDeviceClient> {
        private Builder(Service service) {
            super(service);
            // Sets a STANDARD signer factory up front, so build has a default factory even if none
            // is configured.
            requestSignerFactory = new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        @Override
        public TransferDeviceClient build(@NonNull AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            // Lombok's @NonNull makes a null provider fail with a NullPointerException before any
            // client is built; the other fields go straight to the full constructor.
            return new TransferDeviceClient(authenticationDetailsProvider,
                    this.configuration,
                    clientConfigurator,
                    this.requestSignerFactory,
                    this.signingStrategyRequestSignerFactories,
                    this.additionalClientConfigurators,
                    this.endpoint);
        }
    }
}
