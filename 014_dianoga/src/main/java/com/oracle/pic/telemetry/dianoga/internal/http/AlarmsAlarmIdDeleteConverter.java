/*
 * Converts an AlarmsAlarmIdDeleteRequest into a prepared HTTP invocation aimed at
 * /v1/alarms/{alarmId}, and converts the raw reply into an AlarmsAlarmIdDeleteResponse.
 * fromRequest requires a non-blank alarm ID, which it both registers as a service parameter and
 * appends, encoded, as the last path segment. The function from fromResponse expects no body: it
 * uses the factory overloads without a model class, so the typed response holds only the HTTP
 * status and headers. interceptRequest passes the request through unchanged, and every transformer
 * shares the static conversion factory.
 */
package com.oracle.pic.telemetry.dianoga.internal.http;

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
import com.oracle.pic.telemetry.dianoga.requests.AlarmsAlarmIdDeleteRequest;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsAlarmIdDeleteResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlarmsAlarmIdDeleteConverter {

    private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactoryV2();
    private static final Logger LOG = LoggerFactory.getLogger(AlarmsAlarmIdDeleteConverter.class);

    public static AlarmsAlarmIdDeleteRequest interceptRequest(AlarmsAlarmIdDeleteRequest request) {
        return request;
    }

    /**
     * Create a {@link WrappedInvocationBuilder} corresponding to the provided request.
     *
     * @param client The client to make the request with.
     * @param request The type of request to make.
     * @return the invocation builder.
     */
    public static WrappedInvocationBuilder fromRequest(RestClient client, AlarmsAlarmIdDeleteRequest request) {
        Validate.notNull(request, "request instance is required");
        // A null or blank ID fails here, before any endpoint is built, so an empty ID never
        // reaches the path.
        Validate.notBlank(request.getAlarmId(), "alarmId must not be blank");

        Map<String, Object> requiredParametersMap = new HashMap<>();
        // The ID is used twice: here in the parameters given to
        // populateServiceParametersInEndpoint, and below as a path segment.
        requiredParametersMap.put("alarmId", request.getAlarmId());
        WrappedWebTarget newBaseTarget = EndpointBuilder.populateServiceParametersInEndpoint(client, requiredParametersMap);
        // For example, alarmId x1 yields <base>/v1/alarms/x1; the ID goes through
        // encodePathSegment before it is added as a single segment.
        WrappedWebTarget target = newBaseTarget.path("/v1").path("alarms").path(HttpUtils.encodePathSegment(request.getAlarmId()));

        WrappedInvocationBuilder ib = target.request();
        // JSON is requested even though no item is read back; no HTTP method is set on the builder
        // here.
        ib.accept(MediaType.APPLICATION_JSON);

        if (client.getClientConfigurator() != null) {
            client.getClientConfigurator().customizeRequest(request, ib);
        }

        return ib;
    }

    /**
     * Builds the transform function to convert the HTTP response to a typed response.
     *
     * @return function to transform response
     */
    public static Function<Response, AlarmsAlarmIdDeleteResponse> fromResponse() {
        return fromResponse(Optional.empty());
    }

    /**
     * Builds the transform function to convert the HTTP response to a typed response.
     *
     * @param serviceDetails optional service details
     * @return function to transform response
     */
    public static Function<Response, AlarmsAlarmIdDeleteResponse> fromResponse(final Optional<ServiceDetails> serviceDetails) {
        final Function<Response, AlarmsAlarmIdDeleteResponse> transformer = new Function<Response, AlarmsAlarmIdDeleteResponse>() {
            @Override
            public AlarmsAlarmIdDeleteResponse apply(final Response rawResponse) {
                LOG.trace("Transform function invoked for com.oracle.pic.telemetry.dianoga.responses.AlarmsAlarmIdDeleteResponse");
                // Void because the factory is called without a model class; when serviceDetails is
                // present, the same no-body conversion is used with it.
                Function<Response, WithHeaders<Void>> responseFn;
                if(serviceDetails.isPresent()) {
                    // Each apply builds a new conversion function; the Optional given to
                    // fromResponse must itself be non-null, or this check throws.
                    responseFn =
                      RESPONSE_CONVERSION_FACTORY.create(serviceDetails.get());
                } else {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create();
                }

                WithHeaders<Void> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();

                // No item setter is called, so the wrapper carries only the status code and
                // headers.
                AlarmsAlarmIdDeleteResponse.Builder builder =
                    AlarmsAlarmIdDeleteResponse.builder().__httpStatusCode__(rawResponse.getStatus())
                    .headers(headers);

                AlarmsAlarmIdDeleteResponse responseWrapper = builder.build();
                // Runs after the headers are taken from the converted response; a buffered
                // response is left open.
                ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
                return responseWrapper;
            }
        };
        return transformer;
    }
}
