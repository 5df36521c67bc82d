/*
 * Converts a delete-alarm-by-id call to and from HTTP. fromRequest requires a non-blank alarm id
 * and encodes it as one path segment under /v2/alarms. It asks for JSON and applies an optional
 * configurator. fromResponse's function reads no body item: it copies only the status code and
 * headers into the delete response, then closes the raw response unless it is buffered.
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
import com.oracle.pic.telemetry.dianoga.v2.requests.AlarmsAlarmIdDeleteRequest;
import com.oracle.pic.telemetry.dianoga.v2.responses.AlarmsAlarmIdDeleteResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlarmsAlarmIdDeleteConverter {

    /**
     * Shared across calls. Here it is only asked for functions that yield headers without a body
     * item.
     */
    private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactoryV2();
    private static final Logger LOG = LoggerFactory.getLogger(AlarmsAlarmIdDeleteConverter.class);

    public static AlarmsAlarmIdDeleteRequest interceptRequest(AlarmsAlarmIdDeleteRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(
            RestClient client,
            AlarmsAlarmIdDeleteRequest request) {
        Validate.notNull(request, "request instance is required");
        // notBlank rejects null, empty and whitespace-only ids, such as "  ", before the id
        // reaches the URL.
        Validate.notBlank(request.getAlarmId(), "alarmId must not be blank");

        Map<String, Object> requiredParametersMap = new HashMap<>();
        // The id is also placed in the map given to the endpoint builder, keyed as alarmId.
        requiredParametersMap.put("alarmId", request.getAlarmId());
        WrappedWebTarget newBaseTarget =
                EndpointBuilder.populateServiceParametersInEndpoint(
                        client, requiredParametersMap);
        // Encoding keeps characters such as '/' from splitting the id into extra path segments. An
        // id "a/b" stays one segment after alarms.
        WrappedWebTarget target = newBaseTarget.path("/v2").path("alarms").path(HttpUtils.encodePathSegment(request.getAlarmId()));


        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");

        // Optional hook. Without it only the Accept header is set on the builder.
        if (client.getClientConfigurator() != null) {
            client.getClientConfigurator().customizeRequest(request, ib);
        }

        return ib;
    }

    public static Function<Response, AlarmsAlarmIdDeleteResponse> fromResponse() {

        // Empty Optional selects the factory overload that takes no service details.
        return fromResponse(Optional.empty());
    }

    public static Function<Response, AlarmsAlarmIdDeleteResponse> fromResponse(
            final Optional<ServiceDetails> serviceDetails) {

        return new Function<Response, AlarmsAlarmIdDeleteResponse>() {
            @Override
            @SuppressWarnings("checkstyle:SummaryJavadoc")
            public AlarmsAlarmIdDeleteResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for " + "com.oracle.pic.telemetry.dianoga.v2.responses.AlarmsAlarmIdDeleteResponse");

                // Typed as Void because no body item is read. Both factory overloads used here
                // take no target class.
                Function<Response, WithHeaders<Void>> responseFn;
                if (serviceDetails.isPresent()) {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(serviceDetails.get());
                } else {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create();
                }

                WithHeaders<Void> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();

                AlarmsAlarmIdDeleteResponse.Builder builder = AlarmsAlarmIdDeleteResponse.builder()
                        .__httpStatusCode__(rawResponse.getStatus())
                        .headers(headers);
                // Only the status code and headers are copied in, since there is no item to
                // attach.
                AlarmsAlarmIdDeleteResponse responseWrapper = builder.build();

                // Runs after the headers are extracted, so nothing is read from a closed response.
                // Buffered responses stay open.
                ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
                return responseWrapper;
            }
        };
    }
}
