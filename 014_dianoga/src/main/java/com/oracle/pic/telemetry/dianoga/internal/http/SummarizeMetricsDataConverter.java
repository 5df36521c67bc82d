package com.oracle.pic.telemetry.dianoga.internal.http;

import com.oracle.bmc.ServiceDetails;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactoryV2;
import com.oracle.bmc.http.internal.ResponseHelper;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.bmc.internal.EndpointBuilder;
import com.oracle.bmc.util.internal.Validate;
import com.oracle.pic.telemetry.dianoga.model.MetricData;
import com.oracle.pic.telemetry.dianoga.requests.SummarizeMetricsDataRequest;
import com.oracle.pic.telemetry.dianoga.responses.SummarizeMetricsDataResponse;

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
 * Builds the request for /v1/query and converts the JSON array reply into a
 * SummarizeMetricsDataResponse; unlike the public variant it sends no compartmentId.
 */
@SuppressWarnings({"unchecked", "RedundantCast","Duplicates"})
public class SummarizeMetricsDataConverter  {
  private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY = new ResponseConversionFunctionFactoryV2();

  private static final Logger LOG = LoggerFactory.getLogger(SummarizeMetricsDataConverter.class);

  /**
   * Returns the request unchanged.
   * @param request the request to intercept
   * @return the same request
   */
  public static SummarizeMetricsDataRequest interceptRequest(
      SummarizeMetricsDataRequest request) {
    return request;
  }

  /**
   * Create a {@link WrappedInvocationBuilder} from the provided {@link SummarizeMetricsDataRequest}
   * @param client the REST client to make the request with
   * @param request the request to construct a JAX-RS-based request
   * @return a builder with the request's specified fields set
   */
  public static WrappedInvocationBuilder fromRequest(RestClient client,
                                                   SummarizeMetricsDataRequest request) {
    Validate.notNull(request, "request instance is required");
    // Only the body object is required; no compartment or other path value is checked or sent.
    Validate.notNull(request.getSummarizeMetricsDataDetails(), "summarizeMetricsDataDetails is required");
    // The map is left empty because the path has no template values; the endpoint comes only from
    // the client.
    final Map<String, Object> requiredParametersMap = new HashMap<>();
    WrappedWebTarget newBaseTarget = EndpointBuilder.populateServiceParametersInEndpoint(client, requiredParametersMap);
    WrappedWebTarget target = newBaseTarget
        .path("/v1").path("query");
    final WrappedInvocationBuilder ib = target.request();
    // Only JSON replies are accepted; the body and the HTTP method are supplied by the caller, not
    // by this builder.
    ib.accept(MediaType.APPLICATION_JSON);
    // The configurator is optional and runs last, so its changes win.
    if (client.getClientConfigurator() != null) {
      client.getClientConfigurator().customizeRequest(request, ib);
    }
    return ib;
  }

  /**
   * Creates a function that converts a response to the expected response wrapper.
   * @return a function converting the raw response into the response wrapper
   */
  public static Function<Response, SummarizeMetricsDataResponse> fromResponse() {
    return fromResponse(Optional.empty());
  }

  /**
   * Creates a function that converts a response to the expected response wrapper.
   * @return a function converting the raw response into the response wrapper
   */
  public static Function<Response, SummarizeMetricsDataResponse> fromResponse(Optional<ServiceDetails> serviceDetails) {
    Function<Response, SummarizeMetricsDataResponse> transformer = (rawResponse) -> {
      LOG.trace("Transform function invoked for com.oracle.pic.telemetry.dianoga.responses.SummarizeMetricsDataResponse");
      // A GenericType subclass keeps the List<MetricData> element type at runtime so the array
      // decodes into MetricData objects.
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
      SummarizeMetricsDataResponse.Builder builder =
        SummarizeMetricsDataResponse.builder().__httpStatusCode__(rawResponse.getStatus())
          .headers(headers);
      // The decoded list is stored as items, with the status and headers taken from the raw
      // response.
      builder.items(response.getItem());
      SummarizeMetricsDataResponse responseWrapper = builder.build();
      // Close after reading, so an unbuffered entity is not discarded before it is decoded.
      ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
      return responseWrapper;
    };
    return transformer;
  }

}
