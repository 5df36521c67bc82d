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
import com.oracle.pic.telemetry.dianoga.model.Project;
import com.oracle.pic.telemetry.dianoga.requests.ProjectsProjectGetRequest;
import com.oracle.pic.telemetry.dianoga.responses.ProjectsProjectGetResponse;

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
 * Turns a ProjectsProjectGetRequest into a GET on /v1/projects/{project} and the raw JSON reply
 * into a ProjectsProjectGetResponse; all members are static and keep no per-call state.
 */
@SuppressWarnings({"unchecked", "RedundantCast","Duplicates"})
public class ProjectsProjectGetConverter  {
  private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY = new ResponseConversionFunctionFactoryV2();

  private static final Logger LOG = LoggerFactory.getLogger(ProjectsProjectGetConverter.class);

  /**
   * Returns the request unchanged.
   * @param request the request to intercept
   * @return the same request
   */
  public static ProjectsProjectGetRequest interceptRequest(
      ProjectsProjectGetRequest request) {
    return request;
  }

  /**
   * Create a {@link WrappedInvocationBuilder} from the provided {@link ProjectsProjectGetRequest}
   * @param client the REST client to make the request with
   * @param request the request to construct a JAX-RS-based request
   * @return a builder with the request's specified fields set
   */
  public static WrappedInvocationBuilder fromRequest(RestClient client,
                                                   ProjectsProjectGetRequest request) {
    Validate.notNull(request, "request instance is required");
    // A null, empty or whitespace-only project is rejected here, because it would otherwise yield
    // a path with an empty final segment.
    Validate.notBlank(request.getProject(), "project must not be blank");
    final Map<String, Object> requiredParametersMap = new HashMap<>();
    // The project value is also passed as a service parameter, so an endpoint template that names
    // it can be filled in before the path is appended.
    requiredParametersMap.put("project", request.getProject());
    WrappedWebTarget newBaseTarget = EndpointBuilder.populateServiceParametersInEndpoint(client, requiredParametersMap);
    // The project is encoded as one path segment, so a value such as "a/b" stays a single segment
    // instead of adding a level to the path.
    WrappedWebTarget target = newBaseTarget
        .path("/v1").path("projects").path(HttpUtils.encodePathSegment(request.getProject()));
    final WrappedInvocationBuilder ib = target.request();
    ib.accept(MediaType.APPLICATION_JSON);
    // The configurator is optional; when present it may alter the builder after the Accept header
    // is set, so it has the last word.
    if (client.getClientConfigurator() != null) {
      client.getClientConfigurator().customizeRequest(request, ib);
    }
    return ib;
  }

  /**
   * Creates a function that converts a response to the expected response wrapper.
   * @return a function converting the raw response into the response wrapper
   */
  public static Function<Response, ProjectsProjectGetResponse> fromResponse() {
    return fromResponse(Optional.empty());
  }

  /**
   * Creates a function that converts a response to the expected response wrapper.
   * @return a function converting the raw response into the response wrapper
   */
  public static Function<Response, ProjectsProjectGetResponse> fromResponse(Optional<ServiceDetails> serviceDetails) {
    // The conversion function is chosen on each call rather than once, so every raw response goes
    // through a fresh factory call.
    Function<Response, ProjectsProjectGetResponse> transformer = (rawResponse) -> {
      LOG.trace("Transform function invoked for com.oracle.pic.telemetry.dianoga.responses.ProjectsProjectGetResponse");
      final Function<Response, WithHeaders<Project>> responseFn;
      if (serviceDetails.isPresent()) {
        responseFn = RESPONSE_CONVERSION_FACTORY
          .create(Project.class, serviceDetails.get());
      } else {
        responseFn = RESPONSE_CONVERSION_FACTORY
          .create(Project.class);
      }
      final WithHeaders<Project> response = responseFn.apply(rawResponse);
      final MultivaluedMap<String, String> headers = response.getHeaders();
      ProjectsProjectGetResponse.Builder builder =
        ProjectsProjectGetResponse.builder().__httpStatusCode__(rawResponse.getStatus())
          .headers(headers);
      // The decoded body becomes the project field; the status code and headers are copied from
      // the raw response unchanged.
      builder.project(response.getItem());
      ProjectsProjectGetResponse responseWrapper = builder.build();
      // The raw response is closed only after the body and headers have been read, since closing
      // first would leave an unbuffered entity unreadable.
      ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
      return responseWrapper;
    };
    return transformer;
  }

}
