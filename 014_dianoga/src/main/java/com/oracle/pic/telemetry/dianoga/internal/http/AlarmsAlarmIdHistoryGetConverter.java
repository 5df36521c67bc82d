/*
 * Turns a request for one alarm's history into an HTTP invocation, and turns the raw reply back
 * into a typed response. fromRequest checks the request and builds the target
 * /v1/alarms/{alarmId}/history. It adds only the query filters that are set and returns an
 * invocation builder that accepts JSON. The caller sends that builder and applies the function
 * from fromResponse to the reply. That function parses the body as a list of AlarmHistory and
 * copies in the status code and headers, including the two paging headers. Both static fields are
 * shared by every call and keep no per-request state.
 */
package com.oracle.pic.telemetry.dianoga.internal.http;

import com.oracle.bmc.ServiceDetails;
import com.oracle.bmc.http.internal.HeaderUtils;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactoryV2;
import com.oracle.bmc.http.internal.ResponseHelper;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.bmc.internal.EndpointBuilder;
import com.oracle.bmc.util.internal.HttpUtils;
import com.oracle.bmc.util.internal.Validate;
import com.oracle.pic.telemetry.dianoga.model.AlarmHistory;
import com.oracle.pic.telemetry.dianoga.requests.AlarmsAlarmIdHistoryGetRequest;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsAlarmIdHistoryGetResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlarmsAlarmIdHistoryGetConverter {
  /**
   * Shared by all transformer calls; each apply asks it for a new conversion function for the body
   * type.
   */
  private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY =
      new ResponseConversionFunctionFactoryV2();

  private static final Logger LOG =
      LoggerFactory.getLogger(AlarmsAlarmIdHistoryGetConverter.class);

  /**
   * Hands the request back as it is, so calling this before fromRequest changes nothing that is
   * sent.
   */
  public static AlarmsAlarmIdHistoryGetRequest interceptRequest(
      AlarmsAlarmIdHistoryGetRequest request) {
    return request;
  }

  public static WrappedInvocationBuilder fromRequest(
      RestClient client, AlarmsAlarmIdHistoryGetRequest request) {

    // A null request, or an alarmId that is null, empty or only whitespace, fails here before any
    // endpoint work is done.
    Validate.notNull(request, "request instance is required");

    Validate.notBlank(request.getAlarmId(), "alarmId must not be blank");

    // The alarmId goes into this map, which EndpointBuilder uses together with the client to
    // derive the base target; the path below adds the id again on its own.
    final Map<String, Object> requiredParametersMap =
        new HashMap<String, Object>();
    requiredParametersMap.put("alarmId", request.getAlarmId());

    WrappedWebTarget newBaseTarget =
        EndpointBuilder.populateServiceParametersInEndpoint(
            client, requiredParametersMap);
    // The alarmId is encoded as a single path segment, so an id holding a slash stays one segment
    // instead of splitting the path.
    WrappedWebTarget target =
        newBaseTarget
            .path("/v1")
            .path("alarms")
            .path(HttpUtils.encodePathSegment(request.getAlarmId()))
            .path("history");
    // Each filter is added only when it is non-null, so an unset field sends no parameter at all.
    // For example, with only limit=10 and status set, the query is ?limit=10&status=... target is
    // reassigned because each queryParam call returns the target to use next.
    if (request.getLimit() != null) {
      target =
          target.queryParam(
              "limit", HttpUtils.attemptEncodeQueryParam(request.getLimit()));
    }

    if (request.getPage() != null) {
      target =
          target.queryParam(
              "page", HttpUtils.attemptEncodeQueryParam(request.getPage()));
    }

    if (request.getStatus() != null) {
      target =
          target.queryParam(
              "status", HttpUtils.attemptEncodeQueryParam(request.getStatus()));
    }

    if (request.getFrom() != null) {
      target =
          target.queryParam(
              "from", HttpUtils.attemptEncodeQueryParam(request.getFrom()));
    }

    if (request.getTo() != null) {
      target =
          target.queryParam("to", HttpUtils.attemptEncodeQueryParam(request.getTo()));
    }

    // The configurator, if the client has one, runs last so it sees the fully built invocation and
    // can change it.
    WrappedInvocationBuilder ib = target.request();
    ib.accept("application/json");

    if (client.getClientConfigurator() != null) {
      client.getClientConfigurator().customizeRequest(request, ib);
    }

    return ib;
  }

  /**
   * Same as the overload below, but with no service details, so the conversion function is created
   * without them.
   */
  public static Function<Response, AlarmsAlarmIdHistoryGetResponse> fromResponse() {
    return fromResponse(Optional.empty());
  }

  /**
   * Returns a function rather than a response, so the caller can apply it to the raw reply after
   * sending. serviceDetails is captured here and read on every apply.
   */
  public static Function<Response, AlarmsAlarmIdHistoryGetResponse> fromResponse(
      final Optional<ServiceDetails> serviceDetails) {
    final Function<Response, AlarmsAlarmIdHistoryGetResponse> transformer =
        new Function<Response, AlarmsAlarmIdHistoryGetResponse>() {
          @Override
          public AlarmsAlarmIdHistoryGetResponse apply(Response rawResponse) {
            LOG.trace(
                "Transform function invoked for"
                    + " com.oracle.pic.telemetry.dianoga.responses.AlarmsAlarmIdHistoryGetResponse");

            // A GenericType subclass keeps the List<AlarmHistory> element type at runtime, which a
            // plain class literal cannot carry because of erasure.
            Function<Response, WithHeaders<List<AlarmHistory>>
                > responseFn;
            if (serviceDetails.isPresent()) {
              responseFn =
                  RESPONSE_CONVERSION_FACTORY.create(
                      new GenericType<List<AlarmHistory>
                          >() {},
                      serviceDetails.get());
            } else {
              responseFn =
                  RESPONSE_CONVERSION_FACTORY.create(
                      new GenericType<List<AlarmHistory>
                          >() {});
            }

            WithHeaders<List<AlarmHistory>>
                response = responseFn.apply(rawResponse);

            // The headers come from the converted result, while the status code is read straight
            // from the raw reply.
            MultivaluedMap<String, String> headers = response.getHeaders();
            AlarmsAlarmIdHistoryGetResponse.Builder builder =
                AlarmsAlarmIdHistoryGetResponse.builder()
                    .__httpStatusCode__(rawResponse.getStatus())
                    .headers(headers);

            // The parsed list is stored as items. The paging headers are optional, and only the
            // first value of each is kept, so a reply with two opc-next-page values uses the
            // first.
            builder.items(response.getItem());
            Optional<List<String>> opcNextPageHeader =
                HeaderUtils.getHeadersWithName(headers, "opc-next-page");
            if (opcNextPageHeader.isPresent()) {
              builder.opcNextPage(
                  HeaderUtils.toValue(
                      "opc-next-page", opcNextPageHeader.get().get(0), String.class));
            }

            Optional<List<String>> opcPreviousPageHeader =
                HeaderUtils.getHeadersWithName(headers, "opc-previous-page");
            if (opcPreviousPageHeader.isPresent()) {
              builder.opcPreviousPage(
                  HeaderUtils.toValue(
                      "opc-previous-page", opcPreviousPageHeader.get().get(0), String.class));
            }

            AlarmsAlarmIdHistoryGetResponse responseWrapper = builder.build();

            // The raw reply is closed quietly unless it was buffered; this runs only after every
            // value has been copied into the built response.
            ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
            return responseWrapper;
          }
        };
    return transformer;
  }
}
