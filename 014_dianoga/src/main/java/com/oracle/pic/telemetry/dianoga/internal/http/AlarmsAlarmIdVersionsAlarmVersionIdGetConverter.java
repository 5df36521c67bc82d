/*
 * Builds the call target for one version of one alarm,
 * /v1/alarms/{alarmId}/versions/{alarmVersionId}, and converts the reply into a typed response
 * holding that Alarm. fromRequest checks the request and alarmId, fills the endpoint parameters
 * with both ids and returns an invocation builder that accepts JSON. The caller sends it and
 * applies the function from fromResponse to the reply. That function parses the body as an Alarm
 * and stores it with the status code and headers, then closes the reply unless it was buffered.
 */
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
import com.oracle.pic.telemetry.dianoga.model.Alarm;
import com.oracle.pic.telemetry.dianoga.requests.AlarmsAlarmIdVersionsAlarmVersionIdGetRequest;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsAlarmIdVersionsAlarmVersionIdGetResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlarmsAlarmIdVersionsAlarmVersionIdGetConverter {
  private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY =
      new ResponseConversionFunctionFactoryV2();

  private static final Logger LOG =
      LoggerFactory.getLogger(AlarmsAlarmIdVersionsAlarmVersionIdGetConverter.class);

  /**
   * Returns the given request unchanged, so it has no effect on what is sent.
   */
  public static AlarmsAlarmIdVersionsAlarmVersionIdGetRequest interceptRequest(
      AlarmsAlarmIdVersionsAlarmVersionIdGetRequest request) {
    return request;
  }

  public static WrappedInvocationBuilder fromRequest(
      RestClient client, AlarmsAlarmIdVersionsAlarmVersionIdGetRequest request) {

    // A null request or blank alarmId fails here before the endpoint is resolved.
    Validate.notNull(request, "request instance is required");

    Validate.notBlank(request.getAlarmId(), "alarmId must not be blank");

    // Both ids go into the map that EndpointBuilder uses with the client to derive the base
    // target.
    final Map<String, Object> requiredParametersMap =
        new HashMap<String, Object>();
    requiredParametersMap.put("alarmId", request.getAlarmId());
    requiredParametersMap.put("alarmVersionId", request.getAlarmVersionId());

    WrappedWebTarget newBaseTarget =
        EndpointBuilder.populateServiceParametersInEndpoint(
            client, requiredParametersMap);
    // Each id is encoded as its own segment; with alarmId a1 and alarmVersionId v2 the path is
    // /v1/alarms/a1/versions/v2.
    WrappedWebTarget target =
        newBaseTarget
            .path("/v1")
            .path("alarms")
            .path(HttpUtils.encodePathSegment(request.getAlarmId()))
            .path("versions")
            .path(HttpUtils.encodePathSegment(request.getAlarmVersionId()));

    // No query parameters apply; only JSON is requested.
    WrappedInvocationBuilder ib = target.request();
    ib.accept("application/json");

    // A configurator on the client, if present, runs last on the finished invocation.
    if (client.getClientConfigurator() != null) {
      client.getClientConfigurator().customizeRequest(request, ib);
    }

    return ib;
  }

  /**
   * Same as the overload below, without service details.
   */
  public static Function<Response, AlarmsAlarmIdVersionsAlarmVersionIdGetResponse>
      fromResponse() {
    return fromResponse(Optional.empty());
  }

  /**
   * The caller applies the returned function to the raw reply after sending; serviceDetails is
   * captured and checked on every apply.
   */
  public static Function<Response, AlarmsAlarmIdVersionsAlarmVersionIdGetResponse>
      fromResponse(final Optional<ServiceDetails> serviceDetails) {
    final Function<Response, AlarmsAlarmIdVersionsAlarmVersionIdGetResponse> transformer =
        new Function<Response, AlarmsAlarmIdVersionsAlarmVersionIdGetResponse>() {
          @Override
          public AlarmsAlarmIdVersionsAlarmVersionIdGetResponse apply(Response rawResponse) {
            LOG.trace(
                "Transform function invoked for"
                    + " com.oracle.pic.telemetry.dianoga.responses.AlarmsAlarmIdVersionsAlarmVersionIdGetResponse");

            Function<Response, WithHeaders<Alarm>
                > responseFn;
            // Alarm is not generic, so a Class literal serves in both branches; only the
            // service-details argument differs.
            if (serviceDetails.isPresent()) {
              responseFn =
                  RESPONSE_CONVERSION_FACTORY.create(Alarm.class, serviceDetails.get());
            } else {
              responseFn =
                  RESPONSE_CONVERSION_FACTORY.create(Alarm.class);
            }

            WithHeaders<Alarm> response =
                responseFn.apply(rawResponse);

            // The status code is read from the raw reply and the headers from the converted
            // result.
            MultivaluedMap<String, String> headers = response.getHeaders();
            AlarmsAlarmIdVersionsAlarmVersionIdGetResponse.Builder builder =
                AlarmsAlarmIdVersionsAlarmVersionIdGetResponse.builder()
                    .__httpStatusCode__(rawResponse.getStatus())
                    .headers(headers);

            // The parsed Alarm is stored as the response's alarm; no header gets its own field.
            builder.alarm(response.getItem());
            AlarmsAlarmIdVersionsAlarmVersionIdGetResponse responseWrapper =
                builder.build();

            // The reply is closed quietly unless buffered, after all of its data has been copied
            // into the built response.
            ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
            return responseWrapper;
          }
        };
    return transformer;
  }
}
