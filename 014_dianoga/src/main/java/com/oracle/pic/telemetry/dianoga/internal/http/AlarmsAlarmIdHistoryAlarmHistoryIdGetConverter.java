/*
 * Builds the HTTP invocation that fetches one history entry of an alarm at
 * /v1/alarms/{alarmId}/history/{alarmHistoryId}, and maps the reply to an
 * AlarmsAlarmIdHistoryAlarmHistoryIdGetResponse. fromRequest needs both IDs non-blank, records
 * both as service parameters, encodes each into its own path segment and requests JSON before an
 * optional client configurator sees the builder. fromResponse returns a function that deserialises
 * the body as AlarmHistory, copies the status, headers and item into the typed response, then
 * closes the raw response unless it is buffered. interceptRequest returns the request unchanged.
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
import com.oracle.pic.telemetry.dianoga.model.AlarmHistory;
import com.oracle.pic.telemetry.dianoga.requests.AlarmsAlarmIdHistoryAlarmHistoryIdGetRequest;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsAlarmIdHistoryAlarmHistoryIdGetResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlarmsAlarmIdHistoryAlarmHistoryIdGetConverter {

    /**
     * Shared by every transformer from this class; a fresh AlarmHistory conversion function is
     * created from it per apply.
     */
    private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactoryV2();
    private static final Logger LOG = LoggerFactory.getLogger(AlarmsAlarmIdHistoryAlarmHistoryIdGetConverter.class);

    /**
     * Identity hook: the same request object comes back.
     */
    public static AlarmsAlarmIdHistoryAlarmHistoryIdGetRequest interceptRequest(AlarmsAlarmIdHistoryAlarmHistoryIdGetRequest request) {
        return request;
    }

    /**
     * Create a {@link WrappedInvocationBuilder} corresponding to the provided request.
     *
     * @param client The client to make the request with.
     * @param request The type of request to make.
     * @return the invocation builder.
     */
    public static WrappedInvocationBuilder fromRequest(RestClient client, AlarmsAlarmIdHistoryAlarmHistoryIdGetRequest request) {
        Validate.notNull(request, "request instance is required");
        // The two IDs are checked in order, so a request with both blank fails on alarmId first.
        Validate.notBlank(request.getAlarmId(), "alarmId must not be blank");
        Validate.notBlank(request.getAlarmHistoryId(), "alarmHistoryId must not be blank");

        Map<String, Object> requiredParametersMap = new HashMap<>();
        // Each ID goes into the parameter map under its own key before the map is handed to
        // populateServiceParametersInEndpoint.
        requiredParametersMap.put("alarmId", request.getAlarmId());
        requiredParametersMap.put("alarmHistoryId", request.getAlarmHistoryId());
        WrappedWebTarget newBaseTarget = EndpointBuilder.populateServiceParametersInEndpoint(client, requiredParametersMap);
        // For example, alarmId a1 and alarmHistoryId h7 give <base>/v1/alarms/a1/history/h7; each
        // ID is encoded separately and fills exactly one segment.
        WrappedWebTarget target = newBaseTarget.path("/v1").path("alarms").path(HttpUtils.encodePathSegment(request.getAlarmId())).path("history").path(HttpUtils.encodePathSegment(request.getAlarmHistoryId()));

        WrappedInvocationBuilder ib = target.request();
        // Only the Accept header is set; no HTTP method or body is attached here.
        ib.accept(MediaType.APPLICATION_JSON);

        if (client.getClientConfigurator() != null) {
            // Runs only when the client has a configurator, after the target and Accept header are
            // fixed.
            client.getClientConfigurator().customizeRequest(request, ib);
        }

        return ib;
    }

    /**
     * Builds the transform function to convert the HTTP response to a typed response.
     *
     * @return function to transform response
     */
    public static Function<Response, AlarmsAlarmIdHistoryAlarmHistoryIdGetResponse> fromResponse() {
        // Delegates with an empty Optional, so the factory overload without ServiceDetails is
        // used.
        return fromResponse(Optional.empty());
    }

    /**
     * Builds the transform function to convert the HTTP response to a typed response.
     *
     * @param serviceDetails optional service details
     * @return function to transform response
     */
    public static Function<Response, AlarmsAlarmIdHistoryAlarmHistoryIdGetResponse> fromResponse(final Optional<ServiceDetails> serviceDetails) {
        final Function<Response, AlarmsAlarmIdHistoryAlarmHistoryIdGetResponse> transformer = new Function<Response, AlarmsAlarmIdHistoryAlarmHistoryIdGetResponse>() {
            @Override
            public AlarmsAlarmIdHistoryAlarmHistoryIdGetResponse apply(final Response rawResponse) {
                LOG.trace("Transform function invoked for com.oracle.pic.telemetry.dianoga.responses.AlarmsAlarmIdHistoryAlarmHistoryIdGetResponse");
                Function<Response, WithHeaders<AlarmHistory>> responseFn;
                // Read on each apply; the Optional passed to fromResponse must not itself be null.
                if(serviceDetails.isPresent()) {
                    responseFn =
                      RESPONSE_CONVERSION_FACTORY.create(AlarmHistory.class, serviceDetails.get());
                } else {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(AlarmHistory.class);
                }

                WithHeaders<AlarmHistory> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();

                AlarmsAlarmIdHistoryAlarmHistoryIdGetResponse.Builder builder =
                    AlarmsAlarmIdHistoryAlarmHistoryIdGetResponse.builder().__httpStatusCode__(rawResponse.getStatus())
                    .headers(headers);

                // The AlarmHistory item is copied without any check on its value.
                builder.alarmHistory(response.getItem());

                AlarmsAlarmIdHistoryAlarmHistoryIdGetResponse responseWrapper = builder.build();
                // Closing follows the reads of headers and item; a buffered response is left open.
                ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
                return responseWrapper;
            }
        };
        return transformer;
    }
}
