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
import com.oracle.pic.telemetry.dianoga.model.PutMetricTimeSeriesResponse;
import com.oracle.pic.telemetry.dianoga.requests.PublicMetricTimeSeriesRequest;
import com.oracle.pic.telemetry.dianoga.responses.PublicMetricTimeSeriesResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the request for /v1/public/series and converts the reply into a
 * PublicMetricTimeSeriesResponse; all members are static.
 */
@SuppressWarnings({"unchecked", "RedundantCast","Duplicates"})
public class PublicMetricTimeSeriesConverter  {
  private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY = new ResponseConversionFunctionFactoryV2();

  private static final Logger LOG = LoggerFactory.getLogger(PublicMetricTimeSeriesConverter.class);

  /**
   * Returns the request unchanged.
   * @param request the request to intercept
   * @return the same request
   */
  public static PublicMetricTimeSeriesRequest interceptRequest(
      PublicMetricTimeSeriesRequest request) {
    return request;
  }

  /**
   * Create a {@link WrappedInvocationBuilder} from the provided {@link PublicMetricTimeSeriesRequest}
   * @param client the REST client to make the request with
   * @param request the request to construct a JAX-RS-based request
   * @return a builder with the request's specified fields set
   */
  public static WrappedInvocationBuilder fromRequest(RestClient client,
                                                   PublicMetricTimeSeriesRequest request) {
    Validate.notNull(request, "request instance is required");
    // The body object must be present, though no field of it is checked here; an empty object
    // still passes this check.
    Validate.notNull(request.getPutMetricTimeSeriesRequest(), "putMetricTimeSeriesRequest is required");
    // The map stays empty because this call has no path or query parameters, so the endpoint is
    // filled only from the client's own settings.
    final Map<String, Object> requiredParametersMap = new HashMap<>();
    WrappedWebTarget newBaseTarget = EndpointBuilder.populateServiceParametersInEndpoint(client, requiredParametersMap);
    WrappedWebTarget target = newBaseTarget
        .path("/v1").path("public").path("series");
    final WrappedInvocationBuilder ib = target.request();
    // Only the Accept header is set; this builder does not attach the body or choose the HTTP
    // method, so both are left to the caller.
    ib.accept(MediaType.APPLICATION_JSON);
    // The configurator is optional and runs last, so anything it sets overrides the defaults
    // above.
    if (client.getClientConfigurator() != null) {
      client.getClientConfigurator().customizeRequest(request, ib);
    }
    return ib;
  }

  /**
   * Creates a function that converts a response to the expected response wrapper.
   * @return a function converting the raw response into the response wrapper
   */
  public static Function<Response, PublicMetricTimeSeriesResponse> fromResponse() {
    return fromResponse(Optional.empty());
  }

  /**
   * Creates a function that converts a response to the expected response wrapper.
   * @return a function converting the raw response into the response wrapper
   */
  public static Function<Response, PublicMetricTimeSeriesResponse> fromResponse(Optional<ServiceDetails> serviceDetails) {
    // The same function is returned for every call; it is stateless apart from the captured
    // serviceDetails.
    Function<Response, PublicMetricTimeSeriesResponse> transformer = (rawResponse) -> {
      LOG.trace("Transform function invoked for com.oracle.pic.telemetry.dianoga.responses.PublicMetricTimeSeriesResponse");
      final Function<Response, WithHeaders<PutMetricTimeSeriesResponse>> responseFn;
      if (serviceDetails.isPresent()) {
        responseFn = RESPONSE_CONVERSION_FACTORY
          .create(PutMetricTimeSeriesResponse.class, serviceDetails.get());
      } else {
        responseFn = RESPONSE_CONVERSION_FACTORY
          .create(PutMetricTimeSeriesResponse.class);
      }
      final WithHeaders<PutMetricTimeSeriesResponse> response = responseFn.apply(rawResponse);
      final MultivaluedMap<String, String> headers = response.getHeaders();
      PublicMetricTimeSeriesResponse.Builder builder =
        PublicMetricTimeSeriesResponse.builder().__httpStatusCode__(rawResponse.getStatus())
          .headers(headers);
      // The decoded PutMetricTimeSeriesResponse body is stored whole; the status and headers come
      // straight from the raw response.
      builder.putMetricTimeSeriesResponse(response.getItem());
      PublicMetricTimeSeriesResponse responseWrapper = builder.build();
      // Closing comes last because reading an unbuffered entity after close would fail.
      ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
      return responseWrapper;
    };
    return transformer;
  }

}
