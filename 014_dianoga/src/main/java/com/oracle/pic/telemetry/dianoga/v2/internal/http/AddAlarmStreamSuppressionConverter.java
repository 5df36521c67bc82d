/*
 * Converts an add-alarm-stream-suppression call to and from HTTP for the REST client. fromRequest
 * checks the request and its details and targets the fixed path
 * /v2/alarms/actions/addStreamSuppressions with a JSON Accept header. It then lets an optional
 * client configurator adjust the builder. fromResponse returns a function that deserializes the
 * body into an AlarmStreamSuppressionRecord, copies the status code and headers into the response
 * object, and closes the raw response unless it is buffered. interceptRequest hands back its
 * argument unchanged.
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
import com.oracle.pic.telemetry.dianoga.v2.model.AlarmStreamSuppressionRecord;
import com.oracle.pic.telemetry.dianoga.v2.requests.AddAlarmStreamSuppressionRequest;
import com.oracle.pic.telemetry.dianoga.v2.responses.AddAlarmStreamSuppressionResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddAlarmStreamSuppressionConverter {

    /**
     * One factory shared by every call of this class. It creates the deserializing function for
     * each response.
     */
    private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactoryV2();
    private static final Logger LOG = LoggerFactory.getLogger(AddAlarmStreamSuppressionConverter.class);

    public static AddAlarmStreamSuppressionRequest interceptRequest(AddAlarmStreamSuppressionRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(
            RestClient client,
            AddAlarmStreamSuppressionRequest request) {
        // Both checks run before any URL is built. The details object must be present even though
        // this method only sets the target and the Accept header.
        Validate.notNull(request, "request instance is required");
        Validate.notNull(request.getAddAlarmStreamSuppressionDetails(), "addAlarmStreamSuppressionDetails is required");

        // Left empty because no value from the request is placed in this path.
        Map<String, Object> requiredParametersMap = new HashMap<>();
        WrappedWebTarget newBaseTarget =
                EndpointBuilder.populateServiceParametersInEndpoint(
                        client, requiredParametersMap);
        WrappedWebTarget target = newBaseTarget.path("/v2").path("alarms").path("actions").path("addStreamSuppressions");


        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");

        // The configurator is optional. Without it the builder is returned with only the Accept
        // header set.
        if (client.getClientConfigurator() != null) {
            client.getClientConfigurator().customizeRequest(request, ib);
        }

        return ib;
    }

    public static Function<Response, AddAlarmStreamSuppressionResponse> fromResponse() {

        // Passes an empty Optional, which leads to the factory overload that takes only the target
        // class.
        return fromResponse(Optional.empty());
    }

    public static Function<Response, AddAlarmStreamSuppressionResponse> fromResponse(
            final Optional<ServiceDetails> serviceDetails) {

        return new Function<Response, AddAlarmStreamSuppressionResponse>() {
            @Override
            @SuppressWarnings("checkstyle:SummaryJavadoc")
            public AddAlarmStreamSuppressionResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for " + "com.oracle.pic.telemetry.dianoga.v2.responses.AddAlarmStreamSuppressionResponse");

                Function<Response, WithHeaders<AlarmStreamSuppressionRecord>> responseFn;
                // When service details are supplied, they are handed to the factory along with the
                // record class.
                if (serviceDetails.isPresent()) {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(AlarmStreamSuppressionRecord.class, serviceDetails.get());
                } else {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(AlarmStreamSuppressionRecord.class);
                }

                // Deserialization happens here, so the body is read before the raw response is
                // closed below.
                WithHeaders<AlarmStreamSuppressionRecord> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();

                AddAlarmStreamSuppressionResponse.Builder builder = AddAlarmStreamSuppressionResponse.builder()
                        .__httpStatusCode__(rawResponse.getStatus())
                        .headers(headers);
                builder.alarmStreamSuppressionRecord((AlarmStreamSuppressionRecord) response.getItem());
                AddAlarmStreamSuppressionResponse responseWrapper = builder.build();

                // Must stay after the body and headers have been read into the wrapper. Buffered
                // responses are left open.
                ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
                return responseWrapper;
            }
        };
    }
}
