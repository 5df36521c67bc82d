/*
 * Prepares an invocation builder for /v1/alarms from an AlarmsPostRequest and turns the JAX-RS
 * Response into an AlarmsPostResponse that carries a single Alarm. Like the other converters, it
 * expects interceptRequest, then fromRequest, then the function from fromResponse applied to the
 * returned Response. Unlike the list endpoints it sets no query parameters and reads no paging
 * headers. The request must carry a non-null createUpdateAlarmRequest. The static conversion
 * factory and logger are the only state, and all calls share them.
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
import com.oracle.bmc.util.internal.Validate;
import com.oracle.pic.telemetry.dianoga.model.Alarm;
import com.oracle.pic.telemetry.dianoga.requests.AlarmsPostRequest;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsPostResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlarmsPostConverter {
    private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactoryV2();
    private static final Logger LOG = LoggerFactory.getLogger(AlarmsPostConverter.class);

    /**
     * Returns the request as given; nothing is altered before fromRequest.
     */
    public static AlarmsPostRequest interceptRequest(AlarmsPostRequest request) {


        return request;
    }

    /**
     * Both the request and its createUpdateAlarmRequest must be non-null, or validation fails
     * before any target is built. The path is fixed at /v1/alarms, with no query string.
     */
    public static WrappedInvocationBuilder fromRequest(
            RestClient client, AlarmsPostRequest request) {
        Validate.notNull(request, "request instance is required");

        Validate.notNull(request.getCreateUpdateAlarmRequest(), "createUpdateAlarmRequest is required");

        // The map is empty because the path has no parameters. It is still passed so
        // EndpointBuilder resolves the base target from the client.
        Map<String, Object> requiredParametersMap = new HashMap<>();

        WrappedWebTarget newBaseTarget = EndpointBuilder.populateServiceParametersInEndpoint(client, requiredParametersMap);

        WrappedWebTarget target =
            newBaseTarget
                .path("/v1")
                .path("alarms");

        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");

        // Any configured customizer sees the builder after the JSON Accept header is set, and can
        // change it before it is returned.
        if (client.getClientConfigurator() != null) {
            client.getClientConfigurator().customizeRequest(request, ib);
        }
        return ib;
    }

    public static Function<javax.ws.rs.core.Response, AlarmsPostResponse> fromResponse() {
        return fromResponse(Optional.empty());
    }

    /**
     * The returned function deserializes the body as one Alarm, using a plain class literal
     * because no generic type is involved. serviceDetails is forwarded to the factory only when
     * present.
     */
    public static Function<javax.ws.rs.core.Response, AlarmsPostResponse> fromResponse(Optional<ServiceDetails> serviceDetails) {
        Function<javax.ws.rs.core.Response, AlarmsPostResponse> transformer = new Function<javax.ws.rs.core.Response, AlarmsPostResponse>() {
            @Override
            public AlarmsPostResponse apply(javax.ws.rs.core.Response rawResponse) {
                LOG.trace("Transform function invoked for com.oracle.pic.telemetry.dianoga.responses.AlarmsPostResponse");

                Function<Response, WithHeaders<Alarm>> responseFn;
                if (serviceDetails.isPresent()) {
                    responseFn =
                            RESPONSE_CONVERSION_FACTORY.create(Alarm.class, serviceDetails.get());
                } else {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(Alarm.class);
                }
                WithHeaders<Alarm> response = responseFn.apply(rawResponse);

                MultivaluedMap<String, String> headers = response.getHeaders();

                AlarmsPostResponse.Builder builder =
                        AlarmsPostResponse.builder()
                            .__httpStatusCode__(rawResponse.getStatus())
                            .headers(headers);

                // The converted Alarm is the only body field. Status code and headers were already
                // set on the builder above.
                builder.alarm(response.getItem());

                AlarmsPostResponse responseWrapper = builder.build();
                // The raw response is closed after the wrapper has been built, since the Alarm and
                // headers have been read by then.
                ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
                return responseWrapper;
            }
        };
        return transformer;
    }

}
