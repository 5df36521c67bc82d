/*
 * Builds the outgoing call for listing alarm stream suppressions and turns the service's reply
 * into a typed response object. fromRequest starts from the client's endpoint and appends the
 * fixed path. It adds compartmentId as a query parameter when the request sets it, asks for JSON
 * and then lets the client's configurator adjust the builder. fromResponse returns a reusable
 * function that deserializes a JSON list of AlarmStreamSuppressionRecord and copies status,
 * headers and items into the response. The two halves share only the static conversion factory and
 * logger, so they hold no per-call state.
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
import com.oracle.pic.telemetry.dianoga.v2.model.AlarmStreamSuppressionRecord;
import com.oracle.pic.telemetry.dianoga.v2.requests.GetAlarmStreamSuppressionsRequest;
import com.oracle.pic.telemetry.dianoga.v2.responses.GetAlarmStreamSuppressionsResponse;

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
 * Converters for GetAlarmStreamSuppressions APIs.
 */
public class GetAlarmStreamSuppressionsConverter {
    /**
     * One factory is shared by every transformer this class hands out; each apply call asks it for
     * a fresh conversion function, so no deserialization state carries over between responses.
     */
    private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactoryV2();

    private static final Logger LOG = LoggerFactory.getLogger(GetAlarmStreamSuppressionsConverter.class);

    /**
     * Pass-through hook: it returns the very instance it was given, so whatever the caller sends
     * next is the original request.
     */
    public static GetAlarmStreamSuppressionsRequest interceptRequest(GetAlarmStreamSuppressionsRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(
            RestClient client, GetAlarmStreamSuppressionsRequest request) {
        // Rejects a null request before any URL work, so the getters below can be called without
        // null checks on the request itself.
        Validate.notNull(request, "request instance is required");
        // Stays empty because this path has no templated segments; it is still handed to the
        // endpoint builder, which needs a map even when there is nothing to substitute.
        Map<String, Object> requiredParametersMap = new HashMap<>();
        com.oracle.bmc.http.internal.WrappedWebTarget newBaseTarget =
                EndpointBuilder.populateServiceParametersInEndpoint(client, requiredParametersMap);
        // The path calls chain into /v2/alarms/actions/getStreamSuppressions; order matters
        // because each path call appends one segment after the previous one.
        com.oracle.bmc.http.internal.WrappedWebTarget target = newBaseTarget
                .path("/v2")
                .path("alarms")
                .path("actions")
                .path("getStreamSuppressions");
        // compartmentId is optional; when null the parameter is omitted entirely rather than sent
        // empty, leaving the filter choice to the service.
        if (request.getCompartmentId() != null) {
            target = target.queryParam("compartmentId",
                    HttpUtils.attemptEncodeQueryParam(request.getCompartmentId()));
        }
        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        // The configurator is optional on the client and runs last, so it sees the finished target
        // and Accept header and can override either.
        if (client.getClientConfigurator() != null) {
            client.getClientConfigurator().customizeRequest(request, ib);
        }
        return ib;
    }

    /**
     * Same as passing Optional.empty(), which makes the transformer use the factory overload
     * without service details.
     */
    public static Function<Response, GetAlarmStreamSuppressionsResponse> fromResponse() {
        return fromResponse(Optional.empty());
    }

    public static Function<Response, GetAlarmStreamSuppressionsResponse> fromResponse(
            final Optional<ServiceDetails> serviceDetails) {
        final Function<Response, GetAlarmStreamSuppressionsResponse> transformer =
                new Function<Response, GetAlarmStreamSuppressionsResponse>() {
                    @Override
                    public GetAlarmStreamSuppressionsResponse apply(Response rawResponse) {
                        LOG.trace("Transform function invoked for "
                                + "com.oracle.pic.telemetry.dianoga.v2.responses.GetAlarmStreamSuppressionsResponse");
                        Function<Response, WithHeaders<List<AlarmStreamSuppressionRecord>>> responseFn;
                        // Chosen on each apply call rather than once, but the Optional is fixed
                        // when the transformer is built, so every call takes the same branch. The
                        // anonymous GenericType subclass keeps the element type of the list at
                        // runtime, which List.class alone would lose.
                        if (serviceDetails.isPresent()) {
                            responseFn =  RESPONSE_CONVERSION_FACTORY
                                    .create(new GenericType<List<AlarmStreamSuppressionRecord>>() {
                                    }, serviceDetails.get());
                        } else {
                            responseFn =  RESPONSE_CONVERSION_FACTORY
                                    .create(new GenericType<List<AlarmStreamSuppressionRecord>>() {
                                    });
                        }
                        WithHeaders<List<AlarmStreamSuppressionRecord>> response = responseFn.apply(rawResponse);
                        MultivaluedMap<String, String> headers = response.getHeaders();

                        // Status and headers come from the raw response, while the items below
                        // come from the deserialized body.
                        GetAlarmStreamSuppressionsResponse.Builder builder = GetAlarmStreamSuppressionsResponse
                                .builder()
                                .__httpStatusCode__(rawResponse.getStatus())
                                .headers(headers);

                        builder.items(response.getItem());
                        GetAlarmStreamSuppressionsResponse responseWrapper = builder.build();
                        // Runs only after build, so the body has already been consumed into the
                        // items before the raw response may be closed.
                        ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
                        return responseWrapper;
                    }
                };
        return transformer;
    }
}
