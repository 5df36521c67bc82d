/*
 * Builds the HTTP call for updating one alarm and turns the reply into a typed result. fromRequest
 * checks that the request, a non-blank alarmId and updateAlarmDetails are present, then targets
 * /v2/alarms/{alarmId} and asks for JSON. fromResponse returns a function that the caller applies
 * to the raw reply later; it parses the body as an AlarmV2, copies the status code and headers,
 * and closes the reply. The class keeps no state per call: its only fields are a shared conversion
 * factory and a logger.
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
import com.oracle.pic.telemetry.dianoga.v2.requests.AlarmsAlarmIdPutRequest;
import com.oracle.pic.telemetry.dianoga.v2.responses.AlarmsAlarmIdPutResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlarmsAlarmIdPutConverter {
    /**
     * One factory is shared by every transformer this class creates; each call to apply asks it
     * for a fresh conversion function.
     */
    private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY = new ResponseConversionFunctionFactoryV2();

    /**
     * Identity hook: it returns the same request object unchanged, so a caller can always pass its
     * result on to fromRequest.
     */
    public static AlarmsAlarmIdPutRequest interceptRequest(AlarmsAlarmIdPutRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, AlarmsAlarmIdPutRequest request) {
        // Checks run in order (request, then alarmId, then body), and any failure stops before an
        // endpoint or builder is created.
        Validate.notNull(request, "request instance is required");
        // Check and assert that required parameter exists
        Validate.notBlank(request.getAlarmId(), "alarmId must not be blank");
        // Check and assert that required body exists
        Validate.notNull(request.getUpdateAlarmDetails(), "updateAlarmDetails is required");

        // The alarmId also goes into the parameter map so that any placeholder for it in the
        // client's endpoint template is filled before the path is appended.
        Map<String, Object> requiredParametersMap = new HashMap<>();
        requiredParametersMap.put("alarmId", request.getAlarmId());
        WrappedWebTarget newBaseTarget = EndpointBuilder.populateServiceParametersInEndpoint(client,
                requiredParametersMap);

        // Example: alarmId "a1" gives <endpoint>/v2/alarms/a1; the id is encoded as one path
        // segment rather than joined as raw text.
        WrappedWebTarget target = newBaseTarget
                .path("/v2").path("alarms").path(HttpUtils.encodePathSegment(request.getAlarmId()));

        WrappedInvocationBuilder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        // The configurator hook is optional and runs last, so it sees the builder with the Accept
        // header already set.
        if (client.getClientConfigurator() != null) {
            client.getClientConfigurator().customizeRequest(request, ib);
        }

        return ib;
    }

    /**
     * Convenience overload that applies no service details to the conversion.
     */
    public static Function<Response, AlarmsAlarmIdPutResponse> fromResponse() {
        return fromResponse(Optional.empty());
    }

    public static Function<Response, AlarmsAlarmIdPutResponse> fromResponse(Optional<ServiceDetails> serviceDetails) {

        Function<Response, AlarmsAlarmIdPutResponse> transformer =
                new Function<Response, AlarmsAlarmIdPutResponse>() {
                    @Override
                    public AlarmsAlarmIdPutResponse apply(@SuppressWarnings("ParameterHidesMemberVariable")
                                                                  Response rawResponse) {
                        LOG.trace("Transform function invoked for "
                            + "com.oracle.pic.telemetry.dianoga.v2.responses.AlarmsAlarmIdPutResponse");
                        Function<Response, WithHeaders<AlarmV2>> responseFn;
                        // With service details present, the factory is given them along with the
                        // target type; otherwise only the type is passed.
                        if (serviceDetails.isPresent()) {
                            responseFn = RESPONSE_CONVERSION_FACTORY.create(
                                    AlarmV2.class, serviceDetails.get());
                        } else {
                            responseFn = RESPONSE_CONVERSION_FACTORY.create(AlarmV2.class);
                        }
                        WithHeaders<AlarmV2> response = responseFn.apply(rawResponse);

                        MultivaluedMap<String, String> headers = response.getHeaders();

                        AlarmsAlarmIdPutResponse.Builder builder =  AlarmsAlarmIdPutResponse.builder()
                                .__httpStatusCode__(rawResponse.getStatus())
                                .headers(headers);


                            // The parsed body is stored as the response's alarmV2 value.
                            builder.alarmV2(
                            (com.oracle.pic.telemetry.dianoga.model.AlarmV2) response.getItem());

                        AlarmsAlarmIdPutResponse responseWrapper = builder.build();
                        // Closing comes after build, so the status, headers and item have already
                        // been copied out of the raw reply.
                        ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
                        return responseWrapper;
                    }
                };

        return transformer;
    }

    /**
     * Declared after its uses, but as a static field it is set when the class loads, before any
     * transformer can run.
     */
    private static final Logger LOG = LoggerFactory.getLogger(AlarmsAlarmIdPutConverter.class);

}
