/*
 * Sends four transfer-device operations (two reads, two updates) to the service over one signed
 * RestClient. The constructors chain down to the seven-argument one. It builds the RestClient and
 * its request signers, then sets the endpoint from the provider's region if it has one, and
 * finally from an explicit endpoint, which wins. Each operation follows the same steps: its
 * converter intercepts the request, builds the invocation, and turns the raw response into a typed
 * response. Every operation shares the retry loop and canRetryRequestIfRefreshableAuthTokenUsed,
 * which may refresh the stored authentication provider before a second attempt.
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
import com.oracle.pic.rhino.client.acp.internal.http.ShowTransferDeviceConverter;
import com.oracle.pic.rhino.client.acp.internal.http.ShowTransferDeviceTrackingStateConverter;
import com.oracle.pic.rhino.client.acp.internal.http.TrackTransferDeviceConverter;
import com.oracle.pic.rhino.client.acp.internal.http.UpdateTransferDeviceConverter;
import com.oracle.pic.rhino.client.acp.requests.ShowTransferDeviceRequest;
import com.oracle.pic.rhino.client.acp.requests.ShowTransferDeviceTrackingStateRequest;
import com.oracle.pic.rhino.client.acp.requests.TrackTransferDeviceRequest;
import com.oracle.pic.rhino.client.acp.requests.UpdateTransferDeviceRequest;
import com.oracle.pic.rhino.client.acp.responses.ShowTransferDeviceResponse;
import com.oracle.pic.rhino.client.acp.responses.ShowTransferDeviceTrackingStateResponse;
import com.oracle.pic.rhino.client.acp.responses.TrackTransferDeviceResponse;
import com.oracle.pic.rhino.client.acp.responses.UpdateTransferDeviceResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds a connection to the TransferDevice service.
 **/
public class TransferDeviceClient implements TransferDevice {
  private static final Logger LOG = LoggerFactory.getLogger(TransferDeviceClient.class);

  /**
   * Used both to create request signers and to look up a region's endpoint in setRegion(Region),
   * so both depend on this one service definition.
   */
  public static final Service SERVICE = Services.create("TRANSFERDEVICE", "datatransferservice");

  /**
   * Upper bound on the attempts per request when a 401 response leads to a refresh of a
   * refreshable authentication provider.
   */
  private static final int MAX_IMMEDIATE_RETRIES_IF_USING_INSTANCE_PRINCIPALS = 2;

  /**
   * Created once in the main constructor and never replaced; setEndpoint changes this client's
   * target in place, and close() closes it.
   */
  private final RestClient client;
  /**
   * Kept after construction because a 401 on any call may refresh it, when it is refreshable.
   */
  private final AbstractAuthenticationDetailsProvider authenticationDetailsProvider;

  /**
   * Passes a null configuration and null configurator down the chain, which ends in the standard
   * signing strategy, an empty list of extra configurators, the default per-strategy factories and
   * no explicit endpoint.
   */
  public TransferDeviceClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider) {
    this(authenticationDetailsProvider, null);
  }

  public TransferDeviceClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider,
                        ClientConfiguration configuration) {
    this(authenticationDetailsProvider, configuration, null);
  }

  /**
   * Chooses the STANDARD signing strategy as the default signer factory for callers that give
   * none.
   */
  public TransferDeviceClient(BasicAuthenticationDetailsProvider authenticationDetailsProvider,
                        ClientConfiguration configuration,
                        ClientConfigurator clientConfigurator) {
    this(authenticationDetailsProvider,
         configuration,
         clientConfigurator,
         new DefaultRequestSignerFactory(SigningStrategy.STANDARD));
  }

  /**
   * Starts an empty, mutable list of additional configurators.
   */
  public TransferDeviceClient(AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
                        ClientConfiguration configuration,
                        ClientConfigurator clientConfigurator,
                        RequestSignerFactory defaultRequestSignerFactory) {
    this(authenticationDetailsProvider,
         configuration,
         clientConfigurator,
         defaultRequestSignerFactory,
         new ArrayList<>());
  }

  /**
   * A null endpoint here means the endpoint comes only from the provider's region, if it has one.
   */
  public TransferDeviceClient(
      AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
      ClientConfiguration configuration,
      ClientConfigurator clientConfigurator,
      RequestSignerFactory defaultRequestSignerFactory,
      List<ClientConfigurator> additionalClientConfigurators) {
    this(authenticationDetailsProvider,
         configuration,
         clientConfigurator,
         defaultRequestSignerFactory,
         additionalClientConfigurators,
         null);
  }

  /**
   * Fills in the default factory for each signing strategy, so the main constructor can look up
   * every SigningStrategy value.
   */
  public TransferDeviceClient(
      AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
      ClientConfiguration configuration,
      ClientConfigurator clientConfigurator,
      RequestSignerFactory defaultRequestSignerFactory,
      List<ClientConfigurator> additionalClientConfigurators,
      String endpoint) {
    this(authenticationDetailsProvider,
        configuration,
        clientConfigurator,
        defaultRequestSignerFactory,
        DefaultRequestSignerFactory.createDefaultRequestSignerFactories(),
        additionalClientConfigurators,
        endpoint
    );
  }

  public TransferDeviceClient(
      AbstractAuthenticationDetailsProvider authenticationDetailsProvider,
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
    // The default signer is built for every provider type; the per-strategy signers below are
    // built only for basic providers.
    RequestSigner defaultRequestSigner = defaultRequestSignerFactory.createRequestSigner(
        SERVICE, this.authenticationDetailsProvider);
    Map<SigningStrategy, RequestSigner> requestSigners = new HashMap<>();
    // Any other provider type leaves the map empty. For a basic provider, the factory map needs an
    // entry for every SigningStrategy value, because a missing one makes get return null and the
    // chained call throw.
    if (this.authenticationDetailsProvider instanceof BasicAuthenticationDetailsProvider) {
      for (SigningStrategy s: SigningStrategy.values()) {
        requestSigners.put(s,
            signingStrategyRequestSignerFactories.get(s)
                .createRequestSigner(SERVICE, authenticationDetailsProvider));
      }
    }

    this.client = restClientFactory.create(defaultRequestSigner, requestSigners,
        configuration);

    // Region first, endpoint second: if both are given, the region's endpoint is set and then
    // replaced by the explicit one, which is what the log message reports.
    if (this.authenticationDetailsProvider instanceof RegionProvider) {
      final RegionProvider provider = (RegionProvider) this.authenticationDetailsProvider;
      // A null region sets nothing here, so with no endpoint argument the client keeps whatever
      // endpoint the RestClient starts with.
      if (provider.getRegion() != null) {
        setRegion(provider.getRegion());
        if (endpoint != null) {
          LOG.info("Authentication details provider configured for region '{}', but endpoint specifically set to '{}'. " +
                  "Using endpoint setting instead of region.",
              provider.getRegion(), endpoint);
        }
      }
    }

    if (endpoint != null) {
      setEndpoint(endpoint);
    }
  }

  /**
   * The builder starts with the STANDARD signer factory; see Builder below.
   */
  public static TransferDeviceClient.Builder builder() {
    return new TransferDeviceClient.Builder(SERVICE);
  }



  @Override
  public void setEndpoint(String endpoint) {
    LOG.info("Setting endpoint to {}", endpoint);
    this.client.setEndpoint(endpoint);
  }

  @Override
  public void setRegion(Region region) {
    // An absent Optional means the region has no known endpoint for this service, and no endpoint
    // is changed.
    final Optional<String> endpoint = region.getEndpoint(SERVICE);
    if (!endpoint.isPresent()) {
      throw new IllegalArgumentException("Endpoint for " + SERVICE + " is not known in region " + region);
    }
    setEndpoint(endpoint.get());
  }

  @Override
  public void setRegion(String regionId) {
    // Region ids are looked up in lower case
    regionId = regionId.toLowerCase(Locale.ENGLISH);
    // Region.fromRegionId throws IllegalArgumentException for an unknown id. The catch also
    // receives the exception setRegion(Region) throws for a known region with no endpoint. In both
    // cases the endpoint falls back to the default format for the lower-cased id, so "MY-Region"
    // is formatted as "my-region".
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
    // The client is not usable for calls after this.
    this.client.close();
  }

  /**
   * Gets details about the specified transfer device.
   *
   * @param request the request to send
   * @return the response
   */
  @Override
  public ShowTransferDeviceResponse showTransferDevice(
      ShowTransferDeviceRequest request) {


    LOG.trace("Called showTransferDevice");
    // The intercepted request replaces the argument, so the invocation below and the get call use
    // it, not the caller's original.
    request = ShowTransferDeviceConverter.interceptRequest(request);
    final WrappedInvocationBuilder ib = ShowTransferDeviceConverter.fromRequest(client, request);
    final Function<javax.ws.rs.core.Response, ShowTransferDeviceResponse> transformer =
            ShowTransferDeviceConverter.fromResponse();

    // Counts failed sends. On the first BmcException attempts becomes 1, which is below the limit
    // of 2, so the call is repeated only if the error is a 401 and the provider was refreshed. On
    // a second failure attempts becomes 2 and the exception is rethrown, so there are at most two
    // sends.
    int attempts = 0;
    while (true) {
      try {
        // GET carries no body; path and headers come from the invocation builder.
        final javax.ws.rs.core.Response response = client.get(ib, request);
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
   * Gets the transfer device tracking state.
   *
   * @param request the request to send
   * @return the response
   */
  @Override
  public ShowTransferDeviceTrackingStateResponse showTransferDeviceTrackingState(
      ShowTransferDeviceTrackingStateRequest request) {


    LOG.trace("Called showTransferDeviceTrackingState");
    // Same intercept, build and transform steps, and the same two-attempt 401 retry, as
    // showTransferDevice.
    request = ShowTransferDeviceTrackingStateConverter.interceptRequest(request);
    final WrappedInvocationBuilder ib = ShowTransferDeviceTrackingStateConverter.fromRequest(client, request);
    final Function<javax.ws.rs.core.Response, ShowTransferDeviceTrackingStateResponse> transformer =
            ShowTransferDeviceTrackingStateConverter.fromResponse();

    int attempts = 0;
    while (true) {
      try {
        final javax.ws.rs.core.Response response = client.get(ib, request);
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
   * Updates tracking state for a transfer device.
   *
   * @param request the request to send
   * @return the response
   */
  @Override
  public TrackTransferDeviceResponse trackTransferDevice(
      TrackTransferDeviceRequest request) {


    LOG.trace("Called trackTransferDevice");
    // Same steps as showTransferDevice, but sent as a PUT with a body.
    request = TrackTransferDeviceConverter.interceptRequest(request);
    final WrappedInvocationBuilder ib = TrackTransferDeviceConverter.fromRequest(client, request);
    final Function<javax.ws.rs.core.Response, TrackTransferDeviceResponse> transformer =
            TrackTransferDeviceConverter.fromResponse();

    int attempts = 0;
    while (true) {
      try {
        // The tracking-state object from the request becomes the PUT body, and the request itself
        // goes along as well.
        final javax.ws.rs.core.Response response = client.put(ib, request.getUpdateTransferDeviceTrackingState(), request);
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
   * Updates the specified transfer device.
   *
   * @param request the request to send
   * @return the response
   */
  @Override
  public UpdateTransferDeviceResponse updateTransferDevice(
      UpdateTransferDeviceRequest request) {


    LOG.trace("Called updateTransferDevice");
    // Same steps and retry as trackTransferDevice.
    request = UpdateTransferDeviceConverter.interceptRequest(request);
    final WrappedInvocationBuilder ib = UpdateTransferDeviceConverter.fromRequest(client, request);
    final Function<javax.ws.rs.core.Response, UpdateTransferDeviceResponse> transformer =
            UpdateTransferDeviceConverter.fromResponse();

    int attempts = 0;
    while (true) {
      try {
        // The device details object from the request is sent as the PUT body.
        final javax.ws.rs.core.Response response = client.put(ib, request.getUpdateTransferDeviceDetails(), request);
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
   * Not a pure check: when it returns true it has already refreshed the provider, so the next
   * attempt in the caller's loop uses the new credentials. Any other status, or a non-refreshable
   * provider, returns false and the caller rethrows.
   */
  private boolean canRetryRequestIfRefreshableAuthTokenUsed(BmcException e) {
    if (e.getStatusCode() == 401 &&
        authenticationDetailsProvider instanceof RefreshableOnNotAuthenticatedProvider) {
      ((RefreshableOnNotAuthenticatedProvider<?>) authenticationDetailsProvider).refresh();
      return true;
    }
    return false;
  }

  /**
   * Gives access to the underlying {@link RestClient}.
   *
   * @return the underlying {@link RestClient}
   */
  RestClient getClient() {
    // Package-private, so only code in this package can reach the shared RestClient.
    return this.client;
  }

  /**
   * Enables support for the fluent-style API when constructing clients.
   */
  public static class Builder extends RegionalClientBuilder<Builder, TransferDeviceClient> {

    /**
     * Private, so builder() is the only way to get one.
     */
    private Builder(Service service) {
      super(service);

      // Set the default request signer factory to use the standard signature scheme.
      this.requestSignerFactory = new DefaultRequestSignerFactory(SigningStrategy.STANDARD);
    }


    /**
     * @param authenticationDetailsProvider The authentication details to use in built clients until
     *                                      explicitly overridden.
     * @return The built client (implementation of TransferDevice)
     */
    @Override
    public TransferDeviceClient build(
      @lombok.NonNull
      AbstractAuthenticationDetailsProvider authenticationDetailsProvider) {
      // Checks for null explicitly and throws with the parameter name, before any client state is
      // built.
      if (authenticationDetailsProvider == null) { throw new java.lang.NullPointerException("authenticationDetailsProvider"); }
      // Passes the builder's current settings through; an endpoint left unset on the builder
      // arrives as null, so the provider's region decides the endpoint.
      return new TransferDeviceClient(
        authenticationDetailsProvider,
        configuration,
        clientConfigurator,
        requestSignerFactory,
        signingStrategyRequestSignerFactories,
        additionalClientConfigurators,
        endpoint
      );
    }
  }

  
}
