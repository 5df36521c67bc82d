/*
 * Prepares the call target for a single alarm at /v1/alarms/{alarmId} and converts the reply into
 * a typed response holding an Alarm. fromRequest requires a request, a non-blank alarmId and a
 * createUpdateAlarmRequest payload, then returns an invocation builder that accepts JSON. The
 * caller sends it and applies the function from fromResponse to the reply. That function parses
 * the body as an Alarm and stores it with the status code and headers.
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
import com.oracle.pic.telemetry.dianoga.requests.AlarmsAlarmIdPutRequest;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsAlarmIdPutResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlarmsAlarmIdPutConverter {
  private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY =
      new ResponseConversionFunctionFactoryV2();

  private static final Logger LOG = LoggerFactory.getLogger(AlarmsAlarmIdPutConverter.class);

  /**
   * Passes the request through unchanged.
   */
  public static AlarmsAlarmIdPutRequest interceptRequest(AlarmsAlarmIdPutRequest request) {
    return request;
  }

  public static WrappedInvocationBuilder fromRequest(
      RestClient client, AlarmsAlarmIdPutRequest request) {

    // Three checks run in order: the request is non-null, the alarmId is not blank, then the
    // createUpdateAlarmRequest is non-null. The first one that fails stops the build.
    Validate.notNull(request, "request instance is required");

    Validate.notBlank(request.getAlarmId(), "alarmId must not be blank");

    Validate.notNull(
        request.getCreateUpdateAlarmRequest(), "createUpdateAlarmRequest is required");

    // EndpointBuilder receives this map and the client to derive the base target.
    final Map<String, Object> requiredParametersMap =
        new HashMap<String, Object>();
    requiredParametersMap.put("alarmId", request.getAlarmId());

    WrappedWebTarget newBaseTarget =
        EndpointBuilder.populateServiceParametersInEndpoint(
            client, requiredParametersMap);
    // No query parameters are added; the id is encoded as one segment, so alarmId a1 gives
    // /v1/alarms/a1.
    WrappedWebTarget target =
        newBaseTarget.path("/v1").path("alarms").path(HttpUtils.encodePathSegment(request.getAlarmId()));

    WrappedInvocationBuilder ib = target.request();
    ib.accept("application/json");

    // A client configurator, when one is set, gets the request and the finished builder last.
    if (client.getClientConfigurator() != null) {
      client.getClientConfigurator().customizeRequest(request, ib);
    }

    return ib;
  }

  /**
   * Delegates with no service details.
   */
  public static Function<Response, AlarmsAlarmIdPutResponse> fromResponse() {
    return fromResponse(Optional.empty());
  }

  /**
   * Builds a reusable function that the caller applies to each raw reply; serviceDetails picks the
   * factory overload inside it.
   */
  public static Function<Response, AlarmsAlarmIdPutResponse> fromResponse(
      final Optional<ServiceDetails> serviceDetails) {
    final Function<Response, AlarmsAlarmIdPutResponse> transformer =
        new Function<Response, AlarmsAlarmIdPutResponse>() {
          @Override
          public AlarmsAlarmIdPutResponse apply(Response rawResponse) {
            LOG.trace(
                "Transform function invoked for com.oracle.pic"
                    + ".telemetry.dianoga.responses.AlarmsAlarmIdPutResponse");

            Function<Response, WithHeaders<Alarm>>
                responseFn;
            // Alarm is a plain class, so a Class literal is passed to the factory in both
            // branches.
            if (serviceDetails.isPresent()) {
              responseFn =
                  RESPONSE_CONVERSION_FACTORY.create(Alarm.class, serviceDetails.get());
            } else {
              responseFn =
                  RESPONSE_CONVERSION_FACTORY.create(Alarm.class);
            }

            WithHeaders<Alarm> response =
                responseFn.apply(rawResponse);

            // The headers come from the converted result and the status code from the raw reply.
            MultivaluedMap<String, String> headers = response.getHeaders();
            AlarmsAlarmIdPutResponse.Builder builder =
                AlarmsAlarmIdPutResponse.builder()
                    .__httpStatusCode__(rawResponse.getStatus())
                    .headers(headers);

            // The parsed Alarm becomes the response's alarm; no other header is lifted into its
            // own field.
            builder.alarm(response.getItem());
            AlarmsAlarmIdPutResponse responseWrapper = builder.build();

            // The raw reply is closed quietly unless buffered, only after the wrapper is built.
            ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
            return responseWrapper;
          }
        };
    return transformer;
  }
}
