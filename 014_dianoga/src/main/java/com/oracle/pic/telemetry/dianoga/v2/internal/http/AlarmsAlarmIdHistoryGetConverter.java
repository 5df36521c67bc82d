/*
 * Converts a get-alarm-history call to and from HTTP, including paging. fromRequest requires a
 * non-blank alarm id and targets /v2/alarms/{id}/history. It appends only those filter and paging
 * query parameters that are set, then asks for JSON and applies an optional configurator.
 * fromResponse's function deserializes an AlarmHistoryCollection and copies the status code and
 * headers. It also lifts the opc-next-page and opc-previous-page header values into their own
 * fields before closing the raw response unless it is buffered.
 */
package com.oracle.pic.telemetry.dianoga.v2.internal.http;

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
import com.oracle.pic.telemetry.dianoga.model.AlarmHistoryCollection;
import com.oracle.pic.telemetry.dianoga.v2.requests.AlarmsAlarmIdHistoryGetRequest;
import com.oracle.pic.telemetry.dianoga.v2.responses.AlarmsAlarmIdHistoryGetResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlarmsAlarmIdHistoryGetConverter {

    /**
     * Shared factory. It creates the AlarmHistoryCollection-typed function for each response.
     */
    private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactoryV2();
    private static final Logger LOG = LoggerFactory.getLogger(AlarmsAlarmIdHistoryGetConverter.class);

    public static AlarmsAlarmIdHistoryGetRequest interceptRequest(AlarmsAlarmIdHistoryGetRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(
            RestClient client,
            AlarmsAlarmIdHistoryGetRequest request) {
        Validate.notNull(request, "request instance is required");
        // Null, empty or whitespace-only ids are rejected before the path is built.
        Validate.notBlank(request.getAlarmId(), "alarmId must not be blank");

        Map<String, Object> requiredParametersMap = new HashMap<>();
        requiredParametersMap.put("alarmId", request.getAlarmId());
        WrappedWebTarget newBaseTarget =
                EndpointBuilder.populateServiceParametersInEndpoint(
                        client, requiredParametersMap);
        // The id is encoded as a single segment, then history is appended after it. For example,
        // id "x" gives /v2/alarms/x/history.
        WrappedWebTarget target = newBaseTarget.path("/v2").path("alarms").path(HttpUtils.encodePathSegment(request.getAlarmId())).path("history");

        // Each filter is added only when it is non-null, so unset filters never appear in the
        // query. The history type is sent as its string value, not the enum name.
        if (request.getAlarmHistoryType() != null) {
            target = target.queryParam("alarmHistoryType", HttpUtils.attemptEncodeQueryParam(request.getAlarmHistoryType().getValue()));
        }
        // Page is the token for the next set of results. With page null and limit 10, only
        // limit=10 is appended.
        if (request.getPage() != null) {
            target = target.queryParam("page", HttpUtils.attemptEncodeQueryParam(request.getPage()));
        }
        // Limit is encoded like the other parameters. Any range check is left to the service.
        if (request.getLimit() != null) {
            target = target.queryParam("limit", HttpUtils.attemptEncodeQueryParam(request.getLimit()));
        }
        // Together with the next condition this bounds the time window. Either end may be sent
        // alone.
        if (request.getTimestampGreaterThanOrEqualTo() != null) {
            target = target.queryParam("timestampGreaterThanOrEqualTo", HttpUtils.attemptEncodeQueryParam(request.getTimestampGreaterThanOrEqualTo()));
        }
        // The upper bound is added independently of the lower one.
        if (request.getTimestampLessThan() != null) {
            target = target.queryParam("timestampLessThan", HttpUtils.attemptEncodeQueryParam(request.getTimestampLessThan()));
        }


        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");

        // Optional hook, applied after every query parameter is on the target.
        if (client.getClientConfigurator() != null) {
            client.getClientConfigurator().customizeRequest(request, ib);
        }

        return ib;
    }

    public static Function<Response, AlarmsAlarmIdHistoryGetResponse> fromResponse() {

        // Empty Optional picks the factory overload that takes only the collection class.
        return fromResponse(Optional.empty());
    }

    public static Function<Response, AlarmsAlarmIdHistoryGetResponse> fromResponse(
            final Optional<ServiceDetails> serviceDetails) {

        return new Function<Response, AlarmsAlarmIdHistoryGetResponse>() {
            @Override
            @SuppressWarnings("checkstyle:SummaryJavadoc")
            public AlarmsAlarmIdHistoryGetResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for " + "com.oracle.pic.telemetry.dianoga.v2.responses.AlarmsAlarmIdHistoryGetResponse");

                Function<Response, WithHeaders<AlarmHistoryCollection>> responseFn;
                if (serviceDetails.isPresent()) {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(AlarmHistoryCollection.class, serviceDetails.get());
                } else {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(AlarmHistoryCollection.class);
                }

                // The body is read here, so the headers and item are available before closing.
                WithHeaders<AlarmHistoryCollection> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();

                AlarmsAlarmIdHistoryGetResponse.Builder builder = AlarmsAlarmIdHistoryGetResponse.builder()
                        .__httpStatusCode__(rawResponse.getStatus())
                        .headers(headers);
                builder.alarmHistoryCollection((AlarmHistoryCollection) response.getItem());
                // The next-page token is looked up by header name. If the header repeats, only its
                // first value is used.
                Optional<List<String>> opcNextPageHeader = HeaderUtils.getHeadersWithName(headers,
                        "opc-next-page");
                // If the header is absent, the builder's next-page field is left unset, which
                // marks the last page.
                if (opcNextPageHeader.isPresent()) {
                    builder.opcNextPage(
                            (String) HeaderUtils.toValue(
                                    "opc-next-page", opcNextPageHeader.get().get(0), String.class));
                }
                // Same lookup for the previous-page token. Again only the first value counts.
                Optional<List<String>> opcPreviousPageHeader = HeaderUtils.getHeadersWithName(headers,
                        "opc-previous-page");
                if (opcPreviousPageHeader.isPresent()) {
                    builder.opcPreviousPage(
                            (String) HeaderUtils.toValue(
                                    "opc-previous-page", opcPreviousPageHeader.get().get(0), String.class));
                }
                AlarmsAlarmIdHistoryGetResponse responseWrapper = builder.build();

                // Runs only after all headers and the body have been copied into the wrapper.
                // Buffered responses stay open.
                ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
                return responseWrapper;
            }
        };
    }
}
