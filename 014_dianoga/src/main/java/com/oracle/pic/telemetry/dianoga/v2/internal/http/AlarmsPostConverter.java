/*
 * Builds the HTTP call that creates an alarm and turns the reply into the created AlarmV2.
 * fromRequest requires the request and createAlarmDetails, targets /v2/alarms with no path
 * parameters, and adds an opc-retry-token header only when one is given. fromResponse returns a
 * function that parses the body, copies status and headers, and closes the raw reply. The
 * conversion factory is the only state the calls share.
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
import com.oracle.pic.telemetry.dianoga.model.AlarmV2;
import com.oracle.pic.telemetry.dianoga.v2.requests.AlarmsPostRequest;
import com.oracle.pic.telemetry.dianoga.v2.responses.AlarmsPostResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlarmsPostConverter {
    /**
     * Shared across all transformers from this class; each apply call creates its own conversion
     * function from it.
     */
    private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY = new ResponseConversionFunctionFactoryV2();

    /**
     * Returns the same request it receives.
     */
    public static AlarmsPostRequest interceptRequest(AlarmsPostRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, AlarmsPostRequest request) {
        // The body check runs after the null check on the request, so a missing request fails
        // first and the getter is never called on null.
        Validate.notNull(request, "request instance is required");

        // Check and assert that required body exists
        Validate.notNull(request.getCreateAlarmDetails(), "createAlarmDetails is required");

        // No path values are required here, so an empty map is passed to the endpoint helper.
        Map<String, Object> requiredParametersMap = new HashMap<>();
        WrappedWebTarget newBaseTarget = EndpointBuilder.populateServiceParametersInEndpoint(client,
                requiredParametersMap);

        WrappedWebTarget target = newBaseTarget
                .path("/v2").path("alarms");

        WrappedInvocationBuilder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        // The retry token is only sent when set; a null token leaves the header out entirely
        // rather than sending it empty.
        if (request.getOpcRetryToken() != null) {
            ib.header("opc-retry-token", request.getOpcRetryToken());
        }

        // The configurator runs after all headers are set, so it can see the retry token and the
        // Accept header.
        if (client.getClientConfigurator() != null) {
            client.getClientConfigurator().customizeRequest(request, ib);
        }

        return ib;
    }

    /**
     * Overload with no service details, passing an empty Optional.
     */
    public static Function<Response, AlarmsPostResponse> fromResponse() {
        return fromResponse(Optional.empty());
    }

    public static Function<Response, AlarmsPostResponse> fromResponse(Optional<ServiceDetails> serviceDetails) {

        Function<Response, AlarmsPostResponse> transformer =
                new Function<Response, AlarmsPostResponse>() {
                    @Override
                    public AlarmsPostResponse apply(@SuppressWarnings("ParameterHidesMemberVariable")
                                                            Response rawResponse) {
                        LOG.trace("Transform function invoked for "
                            + "com.oracle.pic.telemetry.dianoga.v2.responses.AlarmsPostResponse");
                        Function<Response, WithHeaders<AlarmV2>> responseFn;
                        // The factory is given the service details only when they are supplied;
                        // either way the target type is AlarmV2.
                        if (serviceDetails.isPresent()) {
                            responseFn = RESPONSE_CONVERSION_FACTORY.create(
                                    AlarmV2.class, serviceDetails.get());
                        } else {
                            responseFn = RESPONSE_CONVERSION_FACTORY.create(AlarmV2.class);
                        }
                        WithHeaders<AlarmV2> response = responseFn.apply(rawResponse);

                        MultivaluedMap<String, String> headers = response.getHeaders();

                        AlarmsPostResponse.Builder builder =  AlarmsPostResponse.builder()
                                .__httpStatusCode__(rawResponse.getStatus())
                                .headers(headers);


                            // The parsed AlarmV2 is stored on the builder before build.
                            builder.alarmV2(
                            (com.oracle.pic.telemetry.dianoga.model.AlarmV2) response.getItem());

                        AlarmsPostResponse responseWrapper = builder.build();
                        // Closing after build keeps the copied status, headers and item intact in
                        // the returned wrapper.
                        ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
                        return responseWrapper;
                    }
                };

        return transformer;
    }

    private static final Logger LOG = LoggerFactory.getLogger(AlarmsPostConverter.class);

}
