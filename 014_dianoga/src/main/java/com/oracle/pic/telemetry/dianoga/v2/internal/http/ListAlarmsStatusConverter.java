/*
 * Builds the HTTP call for listing alarm statuses and turns the reply back into a typed response.
 * fromRequest starts from the client's endpoint and appends the /v2/alarms/status path. It adds a
 * query parameter for each request field that is set, asks for JSON and lets the client's
 * configurator adjust the builder last. fromResponse returns a function that, when later applied
 * to the raw reply, reads the body as a list of AlarmStatusSummary. That function copies the
 * status code, headers and paging tokens into a ListAlarmsStatusResponse, then passes the raw
 * reply to ResponseHelper for closing.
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
import com.oracle.pic.telemetry.dianoga.model.AlarmStatusSummary;
import com.oracle.pic.telemetry.dianoga.v2.requests.ListAlarmsStatusRequest;
import com.oracle.pic.telemetry.dianoga.v2.responses.ListAlarmsStatusResponse;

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
 * This class contains the logic for transforming a {@link ListAlarmsStatusRequest} into an HTTP
 * request for the ListAlarmsStatus operation, and to transform a {@link Response} into a
 * {@link ListAlarmsStatusResponse}.
 */
public class ListAlarmsStatusConverter {

    /**
     * Shared by every transformer this class returns; each apply call asks it for a new conversion
     * function.
     */
    private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactoryV2();
    private static final Logger LOG = LoggerFactory.getLogger(ListAlarmsStatusConverter.class);

    /**
     * Passes the request through untouched and returns the same instance.
     */
    public static ListAlarmsStatusRequest interceptRequest(ListAlarmsStatusRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, ListAlarmsStatusRequest request) {
        // Stops before any URL work when request is null; no field of the request is required
        // beyond that.
        Validate.notNull(request, "request instance is required");

        // No entries are ever added: the path segments below hold no placeholders, so the endpoint
        // builder gets an empty map.
        final Map<String, Object> requiredParametersMap = new HashMap<>();

        WrappedWebTarget newBaseTarget = EndpointBuilder.populateServiceParametersInEndpoint(
                client, requiredParametersMap);

        // Each path call appends one segment, giving .../v2/alarms/status under the client's base
        // endpoint.
        WrappedWebTarget target = newBaseTarget.path("/v2").path("alarms").path("status");

        // Every filter below is optional and is added only when non-null, so a request with all
        // fields null calls the bare path. Parameters appear in the order of these checks:
        // compartmentId "c1" and limit 10 alone yield ?compartmentId=c1&limit=10 after encoding.
        if (request.getCompartmentId() != null) {
            target = target.queryParam("compartmentId", HttpUtils.attemptEncodeQueryParam(
                    request.getCompartmentId()));
        }

        if (request.getProject() != null) {
            target = target.queryParam("project", HttpUtils.attemptEncodeQueryParam(
                    request.getProject()));
        }

        if (request.getFleet() != null) {
            target = target.queryParam("fleet", HttpUtils.attemptEncodeQueryParam(
                    request.getFleet()));
        }

        if (request.getAlarmName() != null) {
            target = target.queryParam("alarmName", HttpUtils.attemptEncodeQueryParam(
                    request.getAlarmName()));
        }

        if (request.getManagerName() != null) {
            target = target.queryParam("managerName", HttpUtils.attemptEncodeQueryParam(
                    request.getManagerName()));
        }

        if (request.getManagedComponent() != null) {
            target = target.queryParam("managedComponent", HttpUtils.attemptEncodeQueryParam(
                    request.getManagedComponent()));
        }

        // status, sortBy and sortOrder are enum-like fields, so their getValue() string goes on
        // the wire rather than the object itself.
        if (request.getStatus() != null) {
            target = target.queryParam("status", HttpUtils.attemptEncodeQueryParam(
                    request.getStatus().getValue()));
        }

        if (request.getSeverity() != null) {
            target = target.queryParam("severity", HttpUtils.attemptEncodeQueryParam(
                    request.getSeverity()));
        }

        if (request.getHasLabels() != null) {
            target = target.queryParam("hasLabels", HttpUtils.attemptEncodeQueryParam(
                    request.getHasLabels()));
        }

        if (request.getSortBy() != null) {
            target = target.queryParam("sortBy", HttpUtils.attemptEncodeQueryParam(
                    request.getSortBy().getValue()));
        }

        if (request.getSortOrder() != null) {
            target = target.queryParam("sortOrder", HttpUtils.attemptEncodeQueryParam(
                    request.getSortOrder().getValue()));
        }

        if (request.getPage() != null) {
            target = target.queryParam("page", HttpUtils.attemptEncodeQueryParam(
                    request.getPage()));
        }

        if (request.getLimit() != null) {
            target = target.queryParam("limit", HttpUtils.attemptEncodeQueryParam(
                    request.getLimit()));
        }

        // The configurator runs after the Accept header is set, so whatever it changes on the
        // builder is applied on top of the JSON default.
        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        if (client.getClientConfigurator() != null) {
            client.getClientConfigurator().customizeRequest(request, ib);
        }

        return ib;
    }

    public static Function<Response, ListAlarmsStatusResponse> fromResponse() {
        return fromResponse(Optional.empty());
    }

    /**
     * Nothing is parsed here; the returned function does the work each time it is applied to a raw
     * reply, using serviceDetails when one was given.
     */
    public static Function<Response, ListAlarmsStatusResponse> fromResponse(Optional<ServiceDetails> serviceDetails) {
        Function<Response, ListAlarmsStatusResponse> transformer = new Function<Response, ListAlarmsStatusResponse>() {
            @Override
            public ListAlarmsStatusResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for com.oracle.pic.telemetry.dianoga.v2.responses.ListAlarmsStatusResponse");

                Function<Response, WithHeaders<List<AlarmStatusSummary>>> responseFn;
                // With service details, the factory gets them alongside the target type; otherwise
                // it gets only the type, as for the no-argument fromResponse.
                if (serviceDetails.isPresent()) {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(
                            new GenericType<List<AlarmStatusSummary>>() {},
                            serviceDetails.get());
                } else {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(
                            new GenericType<List<AlarmStatusSummary>>() {});
                }

                WithHeaders<List<AlarmStatusSummary>> response = responseFn.apply(rawResponse);

                MultivaluedMap<String, String> headers = response.getHeaders();

                ListAlarmsStatusResponse.Builder builder =
                        ListAlarmsStatusResponse.builder().__httpStatusCode__(rawResponse.getStatus()).headers(headers);
                List<AlarmStatusSummary> responseBody = (List<AlarmStatusSummary>) response.getItem();

                builder.items(responseBody);

                // Only the first value of opc-next-page is used when the header repeats; a missing
                // header leaves the token unset on the builder.
                Optional<List<String>> opcNextPageHeader = HeaderUtils.getHeadersWithName(headers, "opc-next-page");
                if (opcNextPageHeader.isPresent()) {
                    builder.opcNextPage(
                            HeaderUtils.toValue("opc-next-page", opcNextPageHeader.get().get(0), String.class));
                }
                Optional<List<String>> opcPreviousPageHeader = HeaderUtils.getHeadersWithName(headers, "opc-previous-page");
                if (opcPreviousPageHeader.isPresent()) {
                    builder.opcPreviousPage(
                            HeaderUtils.toValue("opc-previous-page", opcPreviousPageHeader.get().get(0), String.class));
                }


                // The wrapper is built before the raw reply is handed off for closing, so the body
                // list and headers are already extracted by then.
                ListAlarmsStatusResponse responseWrapper = builder.build();
                ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
                return responseWrapper;
            }
        };
        return transformer;
    }

}
