/*
 * Turns a RemoveAlarmManagedByRequest into an invocation builder aimed at
 * /v2/alarms/{alarmId}/actions/removeManagedBy, and turns the raw JAX-RS reply into a
 * RemoveAlarmManagedByResponse. The reply body is read as Void, so the response carries only the
 * HTTP status code and headers. interceptRequest, fromRequest and fromResponse are independent
 * static steps whose only shared state is the static conversion factory and logger. fromRequest
 * validates its input before it builds anything, so bad input fails before any target exists.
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
import com.oracle.pic.telemetry.dianoga.v2.requests.RemoveAlarmManagedByRequest;
import com.oracle.pic.telemetry.dianoga.v2.responses.RemoveAlarmManagedByResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoveAlarmManagedByConverter {
    /**
     * Created once for the class and shared by every transformer; each apply asks it for a new
     * conversion function.
     */
    private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY = new ResponseConversionFunctionFactoryV2();

    private static final Logger LOG = LoggerFactory.getLogger(RemoveAlarmManagedByConverter.class);

    /**
     * Hook that hands back the same request object, unchanged and unvalidated.
     */
    public static RemoveAlarmManagedByRequest interceptRequest(RemoveAlarmManagedByRequest request) {
        // default do nothing.
        return request;
    }

    /**
     * Returns a builder with only the Accept header and any configurator changes applied; no HTTP
     * method is chosen or sent here.
     */
    public static WrappedInvocationBuilder fromRequest(RestClient client, RemoveAlarmManagedByRequest request) {
        Validate.notNull(request, "request instance is required");
        // The id becomes a path segment, so a null or blank id is rejected here rather than
        // yielding a path with no alarm segment.
        Validate.notBlank(request.getAlarmId(), "alarmId must not be blank");

        Map<String, Object> requiredParametersMap = new HashMap<>();
        requiredParametersMap.put("alarmId", request.getAlarmId());
        WrappedWebTarget newBaseTarget = EndpointBuilder.populateServiceParametersInEndpoint(client,
                requiredParametersMap);
        // Example: alarmId "a1" gives base/v2/alarms/a1/actions/removeManagedBy; encoding keeps
        // reserved characters in the id inside that one segment.
        WrappedWebTarget target = newBaseTarget
                .path("/v2")
                .path("alarms")
                .path(HttpUtils.encodePathSegment(request.getAlarmId()))
                .path("actions")
                .path("removeManagedBy");

        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        // Runs last so the configurator sees the Accept header and can add to or change the
        // builder; skipped when the client has none.
        if (client.getClientConfigurator() != null) {
            client.getClientConfigurator().customizeRequest(request, ib);
        }

        return ib;
    }

    public static java.util.function.Function<Response, RemoveAlarmManagedByResponse> fromResponse() {
        // Same as passing Optional.empty(), which makes each apply use the factory's create()
        // without ServiceDetails.
        return fromResponse(Optional.empty());
    }

    public static java.util.function.Function<Response, RemoveAlarmManagedByResponse> fromResponse(Optional<ServiceDetails> serviceDetails) {
        java.util.function.Function<Response, RemoveAlarmManagedByResponse> transformer = new java.util.function.Function<Response, RemoveAlarmManagedByResponse>() {
            @Override
            public RemoveAlarmManagedByResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for com.oracle.pic.telemetry.dianoga.v2.responses.RemoveAlarmManagedByResponse");
                java.util.function.Function<Response, WithHeaders<Void>> responseFn;
                // The Optional captured when fromResponse was called decides, on every apply,
                // which factory overload is used.
                if (serviceDetails.isPresent()) {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(serviceDetails.get());
                } else {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create();
                }
                WithHeaders<Void> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();


                // The body converts to Void, so only status and headers reach the builder.
                RemoveAlarmManagedByResponse.Builder builder = RemoveAlarmManagedByResponse.builder().__httpStatusCode__(rawResponse.getStatus()).headers(headers);


                RemoveAlarmManagedByResponse responseWrapper = builder.build();
                // Closed only after status and headers have been copied into the built response.
                ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
                return responseWrapper;
            }
        };
        return transformer;
    }
}
