/*
 * Converts a get-alarm-by-id call to and from HTTP. fromRequest requires a non-blank alarm id and
 * encodes it as one path segment under /v2/alarms. It asks for JSON and applies an optional client
 * configurator. fromResponse returns a function that deserializes the body into an AlarmV2, copies
 * the status code, headers and that item into the get response, and closes the raw response unless
 * it is buffered.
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
import com.oracle.pic.telemetry.dianoga.model.AlarmV2;
import com.oracle.pic.telemetry.dianoga.v2.requests.AlarmsAlarmIdGetRequest;
import com.oracle.pic.telemetry.dianoga.v2.responses.AlarmsAlarmIdGetResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlarmsAlarmIdGetConverter {

    /**
     * One factory for all calls. It builds the AlarmV2-typed deserializing function for each
     * response.
     */
    private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactoryV2();
    private static final Logger LOG = LoggerFactory.getLogger(AlarmsAlarmIdGetConverter.class);

    public static AlarmsAlarmIdGetRequest interceptRequest(AlarmsAlarmIdGetRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(
            RestClient client,
            AlarmsAlarmIdGetRequest request) {
        Validate.notNull(request, "request instance is required");
        // Whitespace-only, empty or null ids fail here, before any URL is built.
        Validate.notBlank(request.getAlarmId(), "alarmId must not be blank");

        Map<String, Object> requiredParametersMap = new HashMap<>();
        // The id also goes into the map passed to the endpoint builder under the key alarmId.
        requiredParametersMap.put("alarmId", request.getAlarmId());
        WrappedWebTarget newBaseTarget =
                EndpointBuilder.populateServiceParametersInEndpoint(
                        client, requiredParametersMap);
        // The id is encoded so that reserved characters stay inside a single path segment after
        // alarms.
        WrappedWebTarget target = newBaseTarget.path("/v2").path("alarms").path(HttpUtils.encodePathSegment(request.getAlarmId()));


        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");

        // When no configurator is set, the builder carries only the Accept header.
        if (client.getClientConfigurator() != null) {
            client.getClientConfigurator().customizeRequest(request, ib);
        }

        return ib;
    }

    public static Function<Response, AlarmsAlarmIdGetResponse> fromResponse() {

        // Delegates with no service details, so the factory is called with the class alone.
        return fromResponse(Optional.empty());
    }

    public static Function<Response, AlarmsAlarmIdGetResponse> fromResponse(
            final Optional<ServiceDetails> serviceDetails) {

        return new Function<Response, AlarmsAlarmIdGetResponse>() {
            @Override
            @SuppressWarnings("checkstyle:SummaryJavadoc")
            public AlarmsAlarmIdGetResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for " + "com.oracle.pic.telemetry.dianoga.v2.responses.AlarmsAlarmIdGetResponse");

                Function<Response, WithHeaders<AlarmV2>> responseFn;
                // If service details are present, they are passed to the factory together with
                // AlarmV2.
                if (serviceDetails.isPresent()) {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(AlarmV2.class, serviceDetails.get());
                } else {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(AlarmV2.class);
                }

                // The body is deserialized here, before the raw response is closed below.
                WithHeaders<AlarmV2> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();

                AlarmsAlarmIdGetResponse.Builder builder = AlarmsAlarmIdGetResponse.builder()
                        .__httpStatusCode__(rawResponse.getStatus())
                        .headers(headers);
                // The deserialized alarm becomes the response's payload next to the status code
                // and headers.
                builder.alarmV2((AlarmV2) response.getItem());
                AlarmsAlarmIdGetResponse responseWrapper = builder.build();

                // Must follow the read of the body and headers. Buffered responses are not closed.
                ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
                return responseWrapper;
            }
        };
    }
}
