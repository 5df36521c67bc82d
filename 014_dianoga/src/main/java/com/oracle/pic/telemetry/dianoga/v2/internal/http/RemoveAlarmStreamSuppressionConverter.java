/*
 * Builds the request for POST-style action /v2/alarms/actions/removeStreamSuppressions and maps
 * the reply body into an AlarmStreamSuppressionRecord held by a
 * RemoveAlarmStreamSuppressionResponse. The path has no per-request segment, so the parameter map
 * passed to EndpointBuilder stays empty. fromRequest checks that both the request and its details
 * object are present before building the target. The transformer from fromResponse deserializes
 * the body, copies status, headers and the record into the response, then closes the raw response.
 */
package com.oracle.pic.telemetry.dianoga.v2.internal.http;

import com.oracle.bmc.ServiceDetails;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactoryV2;
import com.oracle.bmc.http.internal.ResponseHelper;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.bmc.internal.EndpointBuilder;
import com.oracle.bmc.util.internal.Validate;
import com.oracle.pic.telemetry.dianoga.v2.model.AlarmStreamSuppressionRecord;
import com.oracle.pic.telemetry.dianoga.v2.requests.RemoveAlarmStreamSuppressionRequest;
import com.oracle.pic.telemetry.dianoga.v2.responses.RemoveAlarmStreamSuppressionResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoveAlarmStreamSuppressionConverter {
    /**
     * One factory per class, reused by every transformer built by fromResponse.
     */
    private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY = new ResponseConversionFunctionFactoryV2();

    private static final Logger LOG = LoggerFactory.getLogger(RemoveAlarmStreamSuppressionConverter.class);

    /**
     * Returns the request it was given with no change.
     */
    public static RemoveAlarmStreamSuppressionRequest interceptRequest(RemoveAlarmStreamSuppressionRequest request) {
        // default do nothing.
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, RemoveAlarmStreamSuppressionRequest request) {
        Validate.notNull(request, "request instance is required");
        // A null details object fails here, before any target or builder is made.
        Validate.notNull(request.getRemoveAlarmStreamSuppressionDetails(), "removeAlarmStreamSuppressionDetails is required");

        Map<String, Object> requiredParametersMap = new HashMap<>();
        // Left empty: unlike the per-alarm actions, this path carries no alarm id.
        WrappedWebTarget newBaseTarget = EndpointBuilder.populateServiceParametersInEndpoint(client,
                requiredParametersMap);
        // Fixed path, for example base/v2/alarms/actions/removeStreamSuppressions, whatever the
        // request contains.
        WrappedWebTarget target = newBaseTarget
                .path("/v2")
                .path("alarms")
                .path("actions")
                .path("removeStreamSuppressions");

        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        // Applied after the Accept header so the configurator can add to or override it; skipped
        // when absent.
        if (client.getClientConfigurator() != null) {
            client.getClientConfigurator().customizeRequest(request, ib);
        }

        return ib;
    }

    public static java.util.function.Function<Response, RemoveAlarmStreamSuppressionResponse> fromResponse() {
        // Equivalent to fromResponse(Optional.empty()), so conversion uses the factory without
        // ServiceDetails.
        return fromResponse(Optional.empty());
    }

    public static java.util.function.Function<Response, RemoveAlarmStreamSuppressionResponse> fromResponse(Optional<ServiceDetails> serviceDetails) {
        java.util.function.Function<Response, RemoveAlarmStreamSuppressionResponse> transformer = new java.util.function.Function<Response, RemoveAlarmStreamSuppressionResponse>() {
            @Override
            public RemoveAlarmStreamSuppressionResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for com.oracle.pic.telemetry.dianoga.v2.responses.RemoveAlarmStreamSuppressionResponse");
                // Typed to AlarmStreamSuppressionRecord so the factory's function reads the body
                // as that class.
                java.util.function.Function<Response, WithHeaders<AlarmStreamSuppressionRecord>> responseFn;
                // Chosen anew on each apply from the Optional captured at creation time.
                if (serviceDetails.isPresent()) {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(AlarmStreamSuppressionRecord.class, serviceDetails.get());
                } else {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(AlarmStreamSuppressionRecord.class);
                }
                WithHeaders<AlarmStreamSuppressionRecord> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();


                RemoveAlarmStreamSuppressionResponse.Builder builder = RemoveAlarmStreamSuppressionResponse.builder().__httpStatusCode__(rawResponse.getStatus()).headers(headers);

                // The deserialized record is stored as the response's
                // alarmStreamSuppressionRecord.
                builder.alarmStreamSuppressionRecord(response.getItem());

                RemoveAlarmStreamSuppressionResponse responseWrapper = builder.build();
                // Closed only after the record, status and headers are in the built wrapper.
                ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
                return responseWrapper;
            }
        };
        return transformer;
    }
}
