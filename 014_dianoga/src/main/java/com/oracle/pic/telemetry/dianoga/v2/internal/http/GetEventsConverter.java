/*
 * Builds the outgoing call for querying alarm events and turns the reply into a typed, pageable
 * response. fromRequest appends /v2/alarms/events to the client's endpoint and adds one query
 * parameter for each filter the request sets, from alarm and status through time bounds to page
 * and limit. It then asks for JSON and lets the client's configurator adjust the builder.
 * fromResponse returns a function that deserializes a JSON list of AlarmEvent and also lifts the
 * opc-next-page and opc-previous-page headers into the response. Callers can feed one of those
 * back as page on the next request to walk the results.
 */
package com.oracle.pic.telemetry.dianoga.v2.internal.http;

import com.oracle.bmc.ServiceDetails;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactoryV2;
import com.oracle.bmc.http.internal.ResponseHelper;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.internal.EndpointBuilder;
import com.oracle.bmc.util.internal.HttpUtils;
import com.oracle.bmc.util.internal.Validate;
import com.oracle.pic.telemetry.dianoga.v2.model.AlarmEvent;
import com.oracle.pic.telemetry.dianoga.v2.requests.GetEventsRequest;
import com.oracle.pic.telemetry.dianoga.v2.responses.GetEventsResponse;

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

/**
 * Converters for GetEvents APIs.
 */
public class GetEventsConverter {
    /**
     * A single static factory shared by all transformers; each apply obtains its own conversion
     * function from it.
     */
    private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactoryV2();

    private static final Logger LOG = LoggerFactory.getLogger(GetEventsConverter.class);

    /**
     * Identity hook: the same request object comes back untouched.
     */
    public static GetEventsRequest interceptRequest(GetEventsRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(
            RestClient client, GetEventsRequest request) {
        Validate.notNull(request, "request instance is required");
        // No path placeholders exist for this endpoint, so the map is empty yet still required by
        // the endpoint builder.
        Map<String, Object> requiredParametersMap = new HashMap<>();
        com.oracle.bmc.http.internal.WrappedWebTarget newBaseTarget =
                EndpointBuilder.populateServiceParametersInEndpoint(client, requiredParametersMap);
        com.oracle.bmc.http.internal.WrappedWebTarget target = newBaseTarget
                .path("/v2")
                .path("alarms")
                .path("events");
        // Every filter below follows the same rule: a null getter means the parameter is left off
        // the URL. Each non-null value is encoded separately, so a request with only alarmId and
        // limit set yields just those two parameters.
        if (request.getAlarmId() != null) {
            target = target.queryParam("alarmId",
                    HttpUtils.attemptEncodeQueryParam(request.getAlarmId()));
        }
        // The status value is sent through getValue(), so the wire form is the type's string value
        // rather than whatever its toString would give.
        if (request.getEventStatus() != null) {
            target = target.queryParam("eventStatus",
                    HttpUtils.attemptEncodeQueryParam(request.getEventStatus().getValue()));
        }
        if (request.getProject() != null) {
            target = target.queryParam("project",
                    HttpUtils.attemptEncodeQueryParam(request.getProject()));
        }
        if (request.getCompartmentId() != null) {
            target = target.queryParam("compartmentId",
                    HttpUtils.attemptEncodeQueryParam(request.getCompartmentId()));
        }
        if (request.getDedupeKey() != null) {
            target = target.queryParam("dedupeKey",
                    HttpUtils.attemptEncodeQueryParam(request.getDedupeKey()));
        }
        if (request.getSeverity() != null) {
            target = target.queryParam("severity",
                    HttpUtils.attemptEncodeQueryParam(request.getSeverity()));
        }
        if (request.getHasTicketId() != null) {
            target = target.queryParam("hasTicketId",
                    HttpUtils.attemptEncodeQueryParam(request.getHasTicketId()));
        }
        // Together with timestampLessThan this forms a half-open window: the lower bound is
        // inclusive and the upper bound exclusive, as the parameter names state. Either bound may
        // be set alone.
        if (request.getTimestampGreaterThanOrEqualTo() != null) {
            target = target.queryParam("timestampGreaterThanOrEqualTo",
                    HttpUtils.attemptEncodeQueryParam(request.getTimestampGreaterThanOrEqualTo()));
        }
        if (request.getTimestampLessThan() != null) {
            target = target.queryParam("timestampLessThan",
                    HttpUtils.attemptEncodeQueryParam(request.getTimestampLessThan()));
        }
        // page carries the token that a previous response exposed as opcNextPage or
        // opcPreviousPage; limit caps how many events one page holds.
        if (request.getPage() != null) {
            target = target.queryParam("page",
                    HttpUtils.attemptEncodeQueryParam(request.getPage()));
        }
        if (request.getLimit() != null) {
            target = target.queryParam("limit",
                    HttpUtils.attemptEncodeQueryParam(request.getLimit()));
        }
        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        // Optional client-level customization, applied after every query parameter and the Accept
        // header are in place.
        if (client.getClientConfigurator() != null) {
            client.getClientConfigurator().customizeRequest(request, ib);
        }
        return ib;
    }

    /**
     * Delegates with an empty Optional, selecting the factory overload that takes no service
     * details.
     */
    public static Function<Response, GetEventsResponse> fromResponse() {
        return fromResponse(Optional.empty());
    }

    public static Function<Response, GetEventsResponse> fromResponse(
            final Optional<ServiceDetails> serviceDetails) {
        final Function<Response, GetEventsResponse> transformer =
                new Function<Response, GetEventsResponse>() {
                    @Override
                    public GetEventsResponse apply(Response rawResponse) {
                        LOG.trace("Transform function invoked for "
                                + "com.oracle.pic.telemetry.dianoga.v2.responses.GetEventsResponse");
                        Function<Response, WithHeaders<List<AlarmEvent>>> responseFn;
                        // The Optional is captured when the transformer is built, so every apply
                        // takes the same branch. GenericType preserves List<AlarmEvent> at runtime
                        // for the deserializer.
                        if (serviceDetails.isPresent()) {
                            responseFn =  RESPONSE_CONVERSION_FACTORY
                                    .create(new GenericType<List<AlarmEvent>>() {
                                    }, serviceDetails.get());
                        } else {
                            responseFn =  RESPONSE_CONVERSION_FACTORY
                                    .create(new GenericType<List<AlarmEvent>>() {
                                    });
                        }
                        WithHeaders<List<AlarmEvent>> response = responseFn.apply(rawResponse);
                        MultivaluedMap<String, String> headers = response.getHeaders();

                        GetEventsResponse.Builder builder = GetEventsResponse
                                .builder()
                                .__httpStatusCode__(rawResponse.getStatus())
                                .headers(headers);

                        builder.items(response.getItem());
                        // Paging tokens travel in headers, not the body. When the header is
                        // absent, opcNextPage is simply left unset on the builder.
                        Optional<List<String>> opcNextPageHeader =
                                com.oracle.bmc.http.internal.HeaderUtils.getHeadersWithName(headers, "opc-next-page");
                        if (opcNextPageHeader.isPresent()) {
                            // Only the first value is used if the header repeats, and toValue
                            // converts it to String under the header's name.
                            builder.opcNextPage(com.oracle.bmc.http.internal.HeaderUtils
                                    .toValue("opc-next-page", opcNextPageHeader.get().get(0), String.class));
                        }

                        // Handled exactly like the next-page header: absent leaves the field
                        // unset, and if present only the first value counts.
                        Optional<List<String>> opcPreviousPageHeader =
                                com.oracle.bmc.http.internal.HeaderUtils
                                        .getHeadersWithName(headers, "opc-previous-page");
                        if (opcPreviousPageHeader.isPresent()) {
                            builder.opcPreviousPage(com.oracle.bmc.http.internal.HeaderUtils
                                    .toValue("opc-previous-page", opcPreviousPageHeader.get().get(0), String.class));
                        }

                        GetEventsResponse responseWrapper = builder.build();
                        // Closing waits until the items and headers have been read and the wrapper
                        // built, so nothing is lost from the body.
                        ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
                        return responseWrapper;
                    }
                };
        return transformer;
    }
}
