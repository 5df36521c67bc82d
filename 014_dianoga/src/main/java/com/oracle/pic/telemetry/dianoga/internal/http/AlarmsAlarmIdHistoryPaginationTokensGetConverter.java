/*
 * Builds the call target for the pagination tokens of one alarm's history and converts the reply
 * into a typed response. fromRequest checks the request and targets
 * /v1/alarms/{alarmId}/history/paginationTokens with only the filters that are set. It returns an
 * invocation builder that accepts JSON, and the caller sends it and passes the reply to the
 * function from fromResponse. That function parses the body as a single PaginationTokenResponse
 * and wraps it with the status code and headers. The static factory and logger are shared across
 * calls and keep no per-request state.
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
import com.oracle.pic.telemetry.dianoga.model.PaginationTokenResponse;
import com.oracle.pic.telemetry.dianoga.requests.AlarmsAlarmIdHistoryPaginationTokensGetRequest;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsAlarmIdHistoryPaginationTokensGetResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlarmsAlarmIdHistoryPaginationTokensGetConverter {
  private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY =
      new ResponseConversionFunctionFactoryV2();

  private static final Logger LOG =
      LoggerFactory.getLogger(AlarmsAlarmIdHistoryPaginationTokensGetConverter.class);

  /**
   * Returns the same request object, so passing through here leaves what is sent unchanged.
   */
  public static AlarmsAlarmIdHistoryPaginationTokensGetRequest interceptRequest(
      AlarmsAlarmIdHistoryPaginationTokensGetRequest request) {
    return request;
  }

  public static WrappedInvocationBuilder fromRequest(
      RestClient client, AlarmsAlarmIdHistoryPaginationTokensGetRequest request) {

    // A null request or blank alarmId stops the build before the endpoint is resolved.
    Validate.notNull(request, "request instance is required");

    Validate.notBlank(request.getAlarmId(), "alarmId must not be blank");

    // The alarmId is handed to EndpointBuilder along with the client to derive the base target;
    // the path below uses it again.
    final Map<String, Object> requiredParametersMap =
        new HashMap<String, Object>();
    requiredParametersMap.put("alarmId", request.getAlarmId());

    WrappedWebTarget newBaseTarget =
        EndpointBuilder.populateServiceParametersInEndpoint(
            client, requiredParametersMap);
    // Each part is its own segment and the id is encoded, so alarmId a1 gives
    // /v1/alarms/a1/history/paginationTokens.
    WrappedWebTarget target =
        newBaseTarget
            .path("/v1")
            .path("alarms")
            .path(HttpUtils.encodePathSegment(request.getAlarmId()))
            .path("history")
            .path("paginationTokens");
    // The filters here are status, from, to and pageSize, and a null value leaves its parameter
    // out. For example, with only from and to set, the query is ?from=...&to=... target is
    // reassigned because each call returns the next target.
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

    if (request.getPageSize() != null) {
      target =
          target.queryParam(
              "pageSize", HttpUtils.attemptEncodeQueryParam(request.getPageSize()));
    }

    WrappedInvocationBuilder ib = target.request();
    ib.accept("application/json");

    // Any client configurator runs after the accept header is set, so it works on the finished
    // invocation.
    if (client.getClientConfigurator() != null) {
      client.getClientConfigurator().customizeRequest(request, ib);
    }

    return ib;
  }

  /**
   * Shortcut for the overload below with no service details.
   */
  public static Function<Response, AlarmsAlarmIdHistoryPaginationTokensGetResponse>
      fromResponse() {
    return fromResponse(Optional.empty());
  }

  /**
   * The returned function is applied by the caller to the raw reply; the captured serviceDetails
   * decides which factory overload each apply uses.
   */
  public static Function<Response, AlarmsAlarmIdHistoryPaginationTokensGetResponse>
      fromResponse(final Optional<ServiceDetails> serviceDetails) {
    final Function<Response, AlarmsAlarmIdHistoryPaginationTokensGetResponse> transformer =
        new Function<Response, AlarmsAlarmIdHistoryPaginationTokensGetResponse>() {
          @Override
          public AlarmsAlarmIdHistoryPaginationTokensGetResponse apply(Response rawResponse) {
            LOG.trace(
                "Transform function invoked for"
                    + " com.oracle.pic.telemetry.dianoga.responses.AlarmsAlarmIdHistoryPaginationTokensGetResponse");

            Function<Response, WithHeaders<PaginationTokenResponse>
                > responseFn;
            // PaginationTokenResponse is not generic, so a Class literal is enough here, with or
            // without service details.
            if (serviceDetails.isPresent()) {
              responseFn =
                  RESPONSE_CONVERSION_FACTORY.create(
                      PaginationTokenResponse.class, serviceDetails.get());
            } else {
              responseFn =
                  RESPONSE_CONVERSION_FACTORY.create(PaginationTokenResponse.class);
            }

            WithHeaders<PaginationTokenResponse>
                response = responseFn.apply(rawResponse);

            // The status code comes from the raw reply and the headers from the converted result.
            MultivaluedMap<String, String> headers = response.getHeaders();
            AlarmsAlarmIdHistoryPaginationTokensGetResponse.Builder builder =
                AlarmsAlarmIdHistoryPaginationTokensGetResponse.builder()
                    .__httpStatusCode__(rawResponse.getStatus())
                    .headers(headers);

            // No paging headers are read; the response holds only the status, the headers and the
            // parsed body.
            builder.paginationTokenResponse(response.getItem());
            AlarmsAlarmIdHistoryPaginationTokensGetResponse responseWrapper = builder.build();

            // The reply is closed quietly unless buffered, after the response has been built from
            // it.
            ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
            return responseWrapper;
          }
        };
    return transformer;
  }
}
