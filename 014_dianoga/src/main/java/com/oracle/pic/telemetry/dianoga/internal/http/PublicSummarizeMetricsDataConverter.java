package com.oracle.pic.telemetry.dianoga.internal.http;

import com.oracle.bmc.ServiceDetails;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactoryV2;
import com.oracle.bmc.http.internal.ResponseHelper;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.bmc.internal.EndpointBuilder;
import com.oracle.bmc.util.internal.HttpUtils;
import com.oracle.bmc.util.internal.Validate;
import com.oracle.pic.telemetry.dianoga.model.MetricData;
import com.oracle.pic.telemetry.dianoga.requests.PublicSummarizeMetricsDataRequest;
import com.oracle.pic.telemetry.dianoga.responses.PublicSummarizeMetricsDataResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the request for /v1/public/query scoped to one compartment and converts the JSON array
 * reply into a PublicSummarizeMetricsDataResponse.
 */
@SuppressWarnings({"unchecked", "RedundantCast","Duplicates"})
public class PublicSummarizeMetricsDataConverter  {
  private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY = new ResponseConversionFunctionFactoryV2();

  private static final Logger LOG = LoggerFactory.getLogger(PublicSummarizeMetricsDataConverter.class);

  /**
   * Returns the request unchanged.
   * @param request the request to intercept
   * @return the same request
   */
  public static PublicSummarizeMetricsDataRequest interceptRequest(
      PublicSummarizeMetricsDataRequest request) {
    return request;
  }

  /**
   * Create a {@link WrappedInvocationBuilder} from the provided {@link PublicSummarizeMetricsDataRequest}
   * @param client the REST client to make the request with
   * @param request the request to construct a JAX-RS-based request
   * @return a builder with the request's specified fields set
   */
  public static WrappedInvocationBuilder fromRequest(RestClient client,
                                                   PublicSummarizeMetricsDataRequest request) {
    Validate.notNull(request, "request instance is required");
    // compartmentId is only null-checked, so an empty string passes and is sent as an empty query
    // value.
    Validate.notNull(request.getCompartmentId(), "compartmentId is required");
    Validate.notNull(request.getSummarizeMetricsDataDetails(), "summarizeMetricsDataDetails is required");
    final Map<String, Object> requiredParametersMap = new HashMap<>();
    // compartmentId goes both into the endpoint parameters and, below, into the query string; the
    // endpoint copy only matters if the endpoint template names it.
    requiredParametersMap.put("compartmentId", request.getCompartmentId());
    WrappedWebTarget newBaseTarget = EndpointBuilder.populateServiceParametersInEndpoint(client, requiredParametersMap);
    WrappedWebTarget target = newBaseTarget
        .path("/v1").path("public").path("query");
    // The value is encoded for the query string, so characters such as '&' or '=' cannot split it
    // into extra parameters.
    target = target.queryParam("compartmentId", HttpUtils.attemptEncodeQueryParam(request.getCompartmentId()));
    final WrappedInvocationBuilder ib = target.request();
    ib.accept(MediaType.APPLICATION_JSON);
    // The configurator runs after the query and Accept header are set, so it can still change
    // them.
    if (client.getClientConfigurator() != null) {
      client.getClientConfigurator().customizeRequest(request, ib);
    }
    return ib;
  }

  /**
   * Creates a function that converts a response to the expected response wrapper.
   * @return a function converting the raw response into the response wrapper
   */
  public static Function<Response, PublicSummarizeMetricsDataResponse> fromResponse() {
    return fromResponse(Optional.empty());
  }

  /**
   * Creates a function that converts a response to the expected response wrapper.
   * @return a function converting the raw response into the response wrapper
   */
  public static Function<Response, PublicSummarizeMetricsDataResponse> fromResponse(Optional<ServiceDetails> serviceDetails) {
    Function<Response, PublicSummarizeMetricsDataResponse> transformer = (rawResponse) -> {
      LOG.trace("Transform function invoked for com.oracle.pic.telemetry.dianoga.responses.PublicSummarizeMetricsDataResponse");
      // The reply is a JSON array, so it needs a GenericType; a plain class literal would lose the
      // MetricData element type to erasure.
      final Function<Response, WithHeaders<List<MetricData>>> responseFn;
      if (serviceDetails.isPresent()) {
        responseFn = RESPONSE_CONVERSION_FACTORY
          .create(new GenericType<List<MetricData>>() {}, serviceDetails.get());
      } else {
        responseFn = RESPONSE_CONVERSION_FACTORY
          .create(new GenericType<List<MetricData>>() {});
      }
      final WithHeaders<List<MetricData>> response = responseFn.apply(rawResponse);
      final MultivaluedMap<String, String> headers = response.getHeaders();
      PublicSummarizeMetricsDataResponse.Builder builder =
        PublicSummarizeMetricsDataResponse.builder().__httpStatusCode__(rawResponse.getStatus())
          .headers(headers);
      // The decoded list is stored as items; no check is made here for an empty list.
      builder.items(response.getItem());
      PublicSummarizeMetricsDataResponse responseWrapper = builder.build();
      // The raw response is closed only after the body is read, so an unbuffered entity stays
      // readable until then.
      ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
      return responseWrapper;
    };
    return transformer;
  }

}
