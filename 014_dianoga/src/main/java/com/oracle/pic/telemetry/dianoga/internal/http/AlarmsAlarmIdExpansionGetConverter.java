/*
 * Builds the HTTP invocation that reads an alarm's expansion at /v1/alarms/{alarmId}/expansion,
 * and turns the reply into an AlarmsAlarmIdExpansionGetResponse. fromRequest checks the request
 * and its alarm ID, records the ID as a service parameter, encodes it into the path and requests
 * JSON. fromResponse returns a function that reads the body as AlarmExpansion. On each call, that
 * function picks the conversion with or without ServiceDetails, copies status, headers and item
 * into the builder, then closes the raw response unless it is buffered. interceptRequest is an
 * identity pass-through.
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
import com.oracle.pic.telemetry.dianoga.model.AlarmExpansion;
import com.oracle.pic.telemetry.dianoga.requests.AlarmsAlarmIdExpansionGetRequest;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsAlarmIdExpansionGetResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlarmsAlarmIdExpansionGetConverter {

    /**
     * One factory serves every transformer from this class; a conversion function is created from
     * it on each apply.
     */
    private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactoryV2();
    private static final Logger LOG = LoggerFactory.getLogger(AlarmsAlarmIdExpansionGetConverter.class);

    /**
     * Returns its argument as is; no field is read or changed.
     */
    public static AlarmsAlarmIdExpansionGetRequest interceptRequest(AlarmsAlarmIdExpansionGetRequest request) {
        return request;
    }

    /**
     * Create a {@link WrappedInvocationBuilder} corresponding to the provided request.
     *
     * @param client The client to make the request with.
     * @param request The type of request to make.
     * @return the invocation builder.
     */
    public static WrappedInvocationBuilder fromRequest(RestClient client, AlarmsAlarmIdExpansionGetRequest request) {
        Validate.notNull(request, "request instance is required");
        // A null or blank ID throws here; no other request field is validated.
        Validate.notBlank(request.getAlarmId(), "alarmId must not be blank");

        Map<String, Object> requiredParametersMap = new HashMap<>();
        // The alarm ID is registered under the key alarmId before the base target is built from
        // the client.
        requiredParametersMap.put("alarmId", request.getAlarmId());
        WrappedWebTarget newBaseTarget = EndpointBuilder.populateServiceParametersInEndpoint(client, requiredParametersMap);
        // For example, alarmId a1 gives <base>/v1/alarms/a1/expansion: the encoded ID comes first,
        // then the literal expansion segment.
        WrappedWebTarget target = newBaseTarget.path("/v1").path("alarms").path(HttpUtils.encodePathSegment(request.getAlarmId())).path("expansion");

        WrappedInvocationBuilder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        // Skipped when the client has no configurator; otherwise it receives the request and the
        // builder after Accept is set.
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
    public static Function<Response, AlarmsAlarmIdExpansionGetResponse> fromResponse() {
        // Delegates with an empty Optional, so the transformer uses the factory overload without
        // ServiceDetails.
        return fromResponse(Optional.empty());
    }

    /**
     * Builds the transform function to convert the HTTP response to a typed response.
     *
     * @param serviceDetails optional service details
     * @return function to transform response
     */
    public static Function<Response, AlarmsAlarmIdExpansionGetResponse> fromResponse(final Optional<ServiceDetails> serviceDetails) {
        final Function<Response, AlarmsAlarmIdExpansionGetResponse> transformer = new Function<Response, AlarmsAlarmIdExpansionGetResponse>() {
            @Override
            public AlarmsAlarmIdExpansionGetResponse apply(final Response rawResponse) {
                LOG.trace("Transform function invoked for com.oracle.pic.telemetry.dianoga.responses.AlarmsAlarmIdExpansionGetResponse");
                Function<Response, WithHeaders<AlarmExpansion>> responseFn;
                // serviceDetails is consulted on every apply, so the Optional given to
                // fromResponse must itself be non-null.
                if(serviceDetails.isPresent()) {
                    responseFn =
                      RESPONSE_CONVERSION_FACTORY.create(AlarmExpansion.class, serviceDetails.get());
                } else {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(AlarmExpansion.class);
                }

                WithHeaders<AlarmExpansion> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();

                AlarmsAlarmIdExpansionGetResponse.Builder builder =
                    AlarmsAlarmIdExpansionGetResponse.builder().__httpStatusCode__(rawResponse.getStatus())
                    .headers(headers);

                // The deserialised AlarmExpansion is copied without any check on its value.
                builder.alarmExpansion(response.getItem());

                AlarmsAlarmIdExpansionGetResponse responseWrapper = builder.build();
                // The raw response is closed only after the item and headers are taken, and only
                // if it is not buffered.
                ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
                return responseWrapper;
            }
        };
        return transformer;
    }
}
