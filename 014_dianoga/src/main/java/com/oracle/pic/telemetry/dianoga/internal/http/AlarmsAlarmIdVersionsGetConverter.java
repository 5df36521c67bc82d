/*
 * Turns an AlarmsAlarmIdVersionsGetRequest into an invocation builder for
 * /v1/alarms/{alarmId}/versions, and turns the raw JAX-RS Response from that call back into an
 * AlarmsAlarmIdVersionsGetResponse. The caller passes the request through interceptRequest, then
 * fromRequest, and applies the function from fromResponse to the Response the invocation yields.
 * The class keeps no per-call state; every call shares only the conversion factory and the logger.
 * Paging runs both ways: limit and page go out as query parameters, and the opc-next-page and
 * opc-previous-page headers come back as fields of the response.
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
import com.oracle.pic.telemetry.dianoga.model.Alarm;
import com.oracle.pic.telemetry.dianoga.requests.AlarmsAlarmIdVersionsGetRequest;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsAlarmIdVersionsGetResponse;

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

public class AlarmsAlarmIdVersionsGetConverter {
    /**
     * Shared by every call; each time the transformer from fromResponse runs, it asks this factory
     * for a new deserializing function.
     */
    private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactoryV2();
    private static final Logger LOG = LoggerFactory.getLogger(AlarmsAlarmIdVersionsGetConverter.class);

    /**
     * Hook that runs before fromRequest; it returns the same instance unchanged, so any rewrite of
     * the request before sending would go here.
     */
    public static AlarmsAlarmIdVersionsGetRequest interceptRequest(AlarmsAlarmIdVersionsGetRequest request) {


        return request;
    }

    /**
     * Validation happens before any URL is built, so a null request or a blank alarmId fails here
     * and no target is created. For alarmId "abc", limit 10 and no page, the result targets
     * /v1/alarms/abc/versions?limit=10 and asks for JSON.
     */
    public static WrappedInvocationBuilder fromRequest(
            RestClient client, AlarmsAlarmIdVersionsGetRequest request) {
        Validate.notNull(request, "request instance is required");

        Validate.notBlank(request.getAlarmId(), "alarmId must not be blank");

        Map<String, Object> requiredParametersMap = new HashMap<>();

        // The map hands alarmId to EndpointBuilder, which derives the base target from the client
        // together with these parameters.
        requiredParametersMap.put("alarmId", request.getAlarmId());

        WrappedWebTarget newBaseTarget = EndpointBuilder.populateServiceParametersInEndpoint(client, requiredParametersMap);

        WrappedWebTarget target =
            newBaseTarget
                .path("/v1")
                .path("alarms")
                .path(HttpUtils.encodePathSegment(request.getAlarmId()))
                .path("versions");
        // Each optional paging parameter is added only when it is non-null. A null value leaves it
        // out of the query string, and the target is reassigned because queryParam returns the
        // target to use.
        if (request.getLimit() != null) {
            target = target.queryParam("limit", HttpUtils.attemptEncodeQueryParam(request.getLimit()));
        }
        if (request.getPage() != null) {
            target = target.queryParam("page", HttpUtils.attemptEncodeQueryParam(request.getPage()));
        }

        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");

        // The configurator is optional, and it gets the builder last, after the Accept header is
        // set, so its changes win.
        if (client.getClientConfigurator() != null) {
            client.getClientConfigurator().customizeRequest(request, ib);
        }
        return ib;
    }

    public static Function<javax.ws.rs.core.Response, AlarmsAlarmIdVersionsGetResponse> fromResponse() {
        return fromResponse(Optional.empty());
    }

    /**
     * Returns a function rather than a response, so the caller decides when conversion happens.
     * When serviceDetails is present it is passed to the factory, and the empty overload above
     * uses the plain variant.
     */
    public static Function<javax.ws.rs.core.Response, AlarmsAlarmIdVersionsGetResponse> fromResponse(Optional<ServiceDetails> serviceDetails) {
        Function<javax.ws.rs.core.Response, AlarmsAlarmIdVersionsGetResponse> transformer = new Function<javax.ws.rs.core.Response, AlarmsAlarmIdVersionsGetResponse>() {
            @Override
            public AlarmsAlarmIdVersionsGetResponse apply(javax.ws.rs.core.Response rawResponse) {
                LOG.trace("Transform function invoked for com.oracle.pic.telemetry.dianoga.responses.AlarmsAlarmIdVersionsGetResponse");

                // An anonymous GenericType subclass keeps the List<Alarm> element type at runtime,
                // which a plain class literal cannot express.
                Function<Response, WithHeaders<java.util.List<Alarm>>> responseFn;
                if (serviceDetails.isPresent()) {
                    responseFn =
                            RESPONSE_CONVERSION_FACTORY.create(new GenericType<java.util.List<Alarm>>() {}, serviceDetails.get());
                } else {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(new GenericType<java.util.List<Alarm>>() {});
                }
                WithHeaders<java.util.List<Alarm>> response = responseFn.apply(rawResponse);

                MultivaluedMap<String, String> headers = response.getHeaders();

                AlarmsAlarmIdVersionsGetResponse.Builder builder =
                        AlarmsAlarmIdVersionsGetResponse.builder()
                            .__httpStatusCode__(rawResponse.getStatus())
                            .headers(headers);

                builder.items(response.getItem());
                // Only the first value of each paging header is read. If a header is absent, the
                // matching builder field stays unset.
                Optional<List<String>> opcNextPageHeader = HeaderUtils.getHeadersWithName(headers, "opc-next-page");
                if (opcNextPageHeader.isPresent()) {
                    builder.opcNextPage(HeaderUtils.toValue("opc-next-page", opcNextPageHeader.get().get(0), String.class));
                }

                Optional<List<String>> opcPreviousPageHeader = HeaderUtils.getHeadersWithName(headers, "opc-previous-page");
                if (opcPreviousPageHeader.isPresent()) {
                    builder.opcPreviousPage(HeaderUtils.toValue("opc-previous-page", opcPreviousPageHeader.get().get(0), String.class));
                }

                AlarmsAlarmIdVersionsGetResponse responseWrapper = builder.build();
                // The raw response is closed only after its body and headers have been copied into
                // the wrapper, so nothing reads rawResponse afterwards.
                ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
                return responseWrapper;
            }
        };
        return transformer;
    }

}
