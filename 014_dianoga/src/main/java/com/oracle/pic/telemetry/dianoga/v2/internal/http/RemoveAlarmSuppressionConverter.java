/*
 * Builds the invocation for /v2/alarms/{alarmId}/actions/removeSuppression and converts the reply
 * into a RemoveAlarmSuppressionResponse. The reply body is read as Void, so the response holds
 * just the HTTP status code and headers. fromRequest rejects a null request or blank alarmId, puts
 * the id in the service-parameter map, and appends it, encoded, as one path segment. The static
 * conversion factory and logger are the only state shared by the methods.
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
import com.oracle.bmc.util.internal.HttpUtils;
import com.oracle.bmc.util.internal.Validate;
import com.oracle.pic.telemetry.dianoga.v2.requests.RemoveAlarmSuppressionRequest;
import com.oracle.pic.telemetry.dianoga.v2.responses.RemoveAlarmSuppressionResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoveAlarmSuppressionConverter {
    /**
     * Created once and shared by every transformer this class returns.
     */
    private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY = new ResponseConversionFunctionFactoryV2();

    private static final Logger LOG = LoggerFactory.getLogger(RemoveAlarmSuppressionConverter.class);

    /**
     * Passes the request through untouched; the returned object is the argument itself.
     */
    public static RemoveAlarmSuppressionRequest interceptRequest(RemoveAlarmSuppressionRequest request) {
        // default do nothing.
        return request;
    }

    /**
     * The result has the Accept header set and configurator changes applied, but no HTTP method
     * chosen.
     */
    public static WrappedInvocationBuilder fromRequest(RestClient client, RemoveAlarmSuppressionRequest request) {
        Validate.notNull(request, "request instance is required");
        // The id forms a path segment, so null or blank values stop here.
        Validate.notBlank(request.getAlarmId(), "alarmId must not be blank");

        Map<String, Object> requiredParametersMap = new HashMap<>();
        // The raw id goes into the map, while the path below gets the encoded form.
        requiredParametersMap.put("alarmId", request.getAlarmId());
        WrappedWebTarget newBaseTarget = EndpointBuilder.populateServiceParametersInEndpoint(client,
                requiredParametersMap);
        // Example: alarmId "a1" yields base/v2/alarms/a1/actions/removeSuppression; encoding keeps
        // the id within its one segment.
        WrappedWebTarget target = newBaseTarget
                .path("/v2")
                .path("alarms")
                .path(HttpUtils.encodePathSegment(request.getAlarmId()))
                .path("actions")
                .path("removeSuppression");

        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        // Last step so any configurator changes apply on top of the Accept header; no configurator
        // means no change.
        if (client.getClientConfigurator() != null) {
            client.getClientConfigurator().customizeRequest(request, ib);
        }

        return ib;
    }

    public static java.util.function.Function<Response, RemoveAlarmSuppressionResponse> fromResponse() {
        // Shortcut for fromResponse(Optional.empty()), which uses the factory's create() with no
        // ServiceDetails.
        return fromResponse(Optional.empty());
    }

    public static java.util.function.Function<Response, RemoveAlarmSuppressionResponse> fromResponse(Optional<ServiceDetails> serviceDetails) {
        java.util.function.Function<Response, RemoveAlarmSuppressionResponse> transformer = new java.util.function.Function<Response, RemoveAlarmSuppressionResponse>() {
            @Override
            public RemoveAlarmSuppressionResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for com.oracle.pic.telemetry.dianoga.v2.responses.RemoveAlarmSuppressionResponse");
                java.util.function.Function<Response, WithHeaders<Void>> responseFn;
                // Evaluated on every apply, using the Optional captured when the transformer was
                // made.
                if (serviceDetails.isPresent()) {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(serviceDetails.get());
                } else {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create();
                }
                WithHeaders<Void> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();


                // With a Void body, only status and headers are copied.
                RemoveAlarmSuppressionResponse.Builder builder = RemoveAlarmSuppressionResponse.builder().__httpStatusCode__(rawResponse.getStatus()).headers(headers);


                RemoveAlarmSuppressionResponse responseWrapper = builder.build();
                // Closed after the wrapper is built, so headers and status are read first.
                ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
                return responseWrapper;
            }
        };
        return transformer;
    }
}
