package com.oracle.pic.kiev.api;

import com.google.common.base.Function;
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
import com.oracle.pic.kiev.api.internal.http.GetStreamCursor20190913Converter;
import com.oracle.pic.kiev.api.internal.http.GetStreamRecords20190913Converter;
import com.oracle.pic.kiev.api.requests.GetStreamCursor20190913Request;
import com.oracle.pic.kiev.api.requests.GetStreamRecords20190913Request;
import com.oracle.pic.kiev.api.responses.GetStreamCursor20190913Response;
import com.oracle.pic.kiev.api.responses.GetStreamRecords20190913Response;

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
 * Client implementation for Streams service.
 */
@SuppressWarnings({"unused", "Duplicates", "WeakerAccess"})
public class StreamsClient implements Streams {

    private static final Logger LOG = LoggerFactory.getLogger(StreamsClient.class);

    public static final Service SERVICE = Services.serviceBuilder()
            .serviceName("STREAMS")
            .serviceEndpointPrefix("false")
            .build();

    private final RestClient client;
    // Kept so a failed call can check for, and trigger, a refresh of this provider before
    // retrying.
    private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;

    // at most 2 attempts per call; a retry follows a 401 when using a refreshable auth provider
    private static final int MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS = 2;

    /**
     * Creates a new StreamsClient.
     *
     * @param authenticationDetailsProvider The authentication details provider
     */
    public StreamsClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
        this(authenticationDetailsProvider, null);
    }

    /**
     * Creates a new StreamsClient.
     *
     * @param authenticationDetailsProvider The authentication details provider
     * @param configuration The optional configuration parameters for the client
     */
    public StreamsClient(
            BasicAuthenticationDetailsProvider authenticationDetailsProvider, ClientConfiguration configuration) {
        this(authenticationDetailsProvider, configuration, null);
    }

    /**
     * Creates a new StreamsClient.
     *
     * @param authenticationDetailsProvider The authentication details provider
     * @param configuration The optional configuration parameters for the client
     * @param clientConfigurator The optional configurator to customize the underlying http client
     */
    public StreamsClient(
            BasicAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator) {
        // Signing defaults to SigningStrategy.STANDARD. Pass a factory through a longer
        // constructor to change it.
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
    }

    /**
     * Creates a new StreamsClient.
     *
     * @param authenticationDetailsProvider The authentication details provider
     * @param configuration The optional configuration parameters for the client
     * @param clientConfigurator The optional configurator to customize the underlying http client
     * @param defaultRequestSignerFactory the requestSignerFactory
     */
    public StreamsClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory) {
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                defaultRequestSignerFactory,
                new ArrayList<>());
    }

    /**
     * Creates a new StreamsClient.
     *
     * @param authenticationDetailsProvider The authentication details provider
     * @param configuration The optional configuration parameters for the client
     * @param clientConfigurator The optional configurator to customize the underlying http client
     * @param defaultRequestSignerFactory the requestSignerFactory
     * @param additionalClientConfigurators Specific client configurators for different platforms
     *        and client providers
     */
    public StreamsClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            List<ClientConfigurator> additionalClientConfigurators) {
        // A null endpoint leaves the endpoint to come from the provider's region, if it supplies
        // one.
        this(
                authenticationDetailsProvider,
                configuration,
                clientConfigurator,
                defaultRequestSignerFactory,
                additionalClientConfigurators,
                null);
    }

    /**
     * Creates a new StreamsClient.
     *
     * @param authenticationDetailsProvider The authentication details provider
     * @param configuration The optional configuration parameters for the client
     * @param clientConfigurator The optional configurator to customize the underlying http client
     * @param defaultRequestSignerFactory the requestSignerFactory
     * @param additionalClientConfigurators Specific client configurators for different platforms
     *        and client providers
     * @param endpoint The endpoint to use
     */
    public StreamsClient(
            AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
            ClientConfiguration configuration,
            ClientConfigurator clientConfigurator,
            RequestSignerFactory defaultRequestSignerFactory,
            List<ClientConfigurator> additionalClientConfigurators,
            String endpoint) {
        // Fills in the default per-strategy signer factories when the caller gives none.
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
     * Creates a new StreamsClient.
     *
     * @param authenticationDetailsProvider The authentication details provider
     * @param configuration The optional configuration parameters for the client
     * @param clientConfigurator The optional configurator to customize the underlying http client
     * @param defaultRequestSignerFactory the requestSignerFactory
     * @param signingStrategyRequestSignerFactories Strategy specific RequestSignerFactories.
     * @param additionalClientConfigurators Specific client configurators for different platforms
     *        and client providers
     * @param endpoint The endpoint to use
     */
    public StreamsClient(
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

    // Per-strategy signers exist only for a BasicAuthenticationDetailsProvider. Other providers
    // get an empty map and sign every request with the default signer.
    RequestSigner defaultRequestSigner = defaultRequestSignerFactory.createRequestSigner(SERVICE, authenticationDetailsProvider);
    Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();
    if (this.authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
      // Every SigningStrategy value must map to a factory, or get(s) returns null and construction
      // throws NullPointerException.
      for (SigningStrategy s : SigningStrategy.values()) {
        requestSigners.put(s, signingStrategyRequestSignerFactories.get(s).createRequestSigner(SERVICE, authenticationDetailsProvider));
      }
    }
    this.client = restClientFactory.create(defaultRequestSigner, requestSigners, configuration);

        // Region first, explicit endpoint second, so a given endpoint always overrides the region.
        // A region without an endpoint for SERVICE makes construction throw
        // IllegalArgumentException.
        if (this.authenticationDetailsProvider instanceof RegionProvider) {
            RegionProvider provider = (RegionProvider) this.authenticationDetailsProvider;
            if (provider.getRegion() != null) {
                this.setRegion(provider.getRegion());
                if (endpoint != null) {
                    LOG.info(
                            "Authentication details provider configured for region '{}', but endpoint specifically set to '{}'. Using endpoint setting instead of region.",
                            provider.getRegion(),
                            endpoint);
                }
            }
        }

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
    };

    @Override
    public void setRegion(Region region) {
        com.google.common.base.Optional<String> endpoint = region.getEndpoint(SERVICE);

        if (endpoint.isPresent()) {
            setEndpoint(endpoint.get());
        } else {
            throw new IllegalArgumentException(
                    "Endpoint for " + SERVICE + " is not known in region " + region);
        }
    }

    @Override
    public void setRegion(String regionId) {
        // Locale.ENGLISH keeps the case mapping stable under any default locale. A null regionId
        // throws NullPointerException.
        regionId = regionId.toLowerCase(Locale.ENGLISH);

        try {
            Region region = Region.fromRegionId(regionId);
            this.setRegion(region);
        } catch (IllegalArgumentException e) {
            // Also reached when a known region has no endpoint for SERVICE, because
            // setRegion(Region) throws the same exception type.
            LOG.info("Unknown regionId '{}', falling back to default endpoint format", regionId);
            String endpoint = Region.formatDefaultRegionEndpoint(SERVICE, regionId);
            this.setEndpoint(endpoint);
        }
    }

    @Override
    public void close() {
        client.close();
    }

  
    /**
     * Retrieves a stream cursor.
     */
    @Override
    public GetStreamCursor20190913Response getStreamCursor20190913(GetStreamCursor20190913Request request) {
        LOG.trace("Called getStreamCursor20190913");
        // Every attempt, retries included, sends this intercepted request with the same invocation
        // builder.
        request = GetStreamCursor20190913Converter.interceptRequest(request);

        WrappedInvocationBuilder ib = GetStreamCursor20190913Converter.fromRequest(client, request);
        Function<Response, GetStreamCursor20190913Response> transformer = GetStreamCursor20190913Converter.fromResponse();

        int attempts = 0;
        while (true) {
            try {
                Response response = client.get(ib, request);
                // A BmcException thrown by the transformer is caught as well and goes through the
                // same retry check.
                return transformer.apply(response);
            } catch (BmcException e) {
                // attempts is incremented before the comparison. The first failure gives 1 < 2, so
                // a 401 with a refreshable provider is retried. The second gives 2 < 2, which is
                // false, so it is rethrown.
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    continue;
                }
                // Other exception types never reach this catch and propagate without a retry.
                throw e;
            }
        }
    }

    /**
     * Retrieves stream records.
     */
    @Override
    public GetStreamRecords20190913Response getStreamRecords20190913(GetStreamRecords20190913Request request) {
        LOG.trace("Called getStreamRecords20190913");
        // Same flow and retry limit as getStreamCursor20190913, using the records converter and
        // types.
        request = GetStreamRecords20190913Converter.interceptRequest(request);

        WrappedInvocationBuilder ib = GetStreamRecords20190913Converter.fromRequest(client, request);
        Function<Response, GetStreamRecords20190913Response> transformer = GetStreamRecords20190913Converter.fromResponse();

        int attempts = 0;
        while (true) {
            try {
                Response response = client.get(ib, request);
                return transformer.apply(response);
            } catch (BmcException e) {
                // With a limit of 2, at most one refresh and one retry happen per call.
                if (++attempts < MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS && canRetryRequestIfRefreshableAuthTokenUsed(e)) {
                    continue;
                }
                throw e;
            }
        }
    }

    // Refreshes the provider as a side effect before returning true, so the next attempt signs
    // with new credentials. Only status 401 with a refreshable provider qualifies.
    private boolean canRetryRequestIfRefreshableAuthTokenUsed(BmcException e) {
        if (e.getStatusCode() == 401 &&
            this.authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
            ((RefreshableOnNotAuthenticatedProvider<?>) this.authenticationDetailsProvider).refresh();
            return true;
        }

        return false;
    }

  	// Exposes the underlying RestClient to classes in the same package.
  	RestClient getClient() {
        return client;
    }

    public static class Builder extends RegionalClientBuilder<Builder, StreamsClient> {
        private Builder(Service service) {
            super(service);
            // Signing defaults to SigningStrategy.STANDARD unless another factory is set on the
            // builder.
            this.requestSignerFactory = new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
        }

        @Override
        public StreamsClient build(@NonNull AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
            if (authenticationDetailsProvider == null) {
                // Fails here with the parameter name instead of later, during signer creation.
                throw new NullPointerException("authenticationDetailsProvider");
            }

            // Passes the builder's per-strategy factories. For a Basic provider this map must
            // cover every SigningStrategy value.
            return new StreamsClient(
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
