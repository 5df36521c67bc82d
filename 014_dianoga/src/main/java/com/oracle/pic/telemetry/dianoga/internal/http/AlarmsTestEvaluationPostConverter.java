/*
 * Prepares the POST to /v1/alarms/testEvaluation and maps the reply into
 * AlarmsTestEvaluationPostResponse. fromRequest checks that the request and its evaluation body
 * are present, builds the fixed path with no query parameters, and returns a builder that accepts
 * JSON. The builder it returns carries only the target and the Accept header. fromResponse returns
 * a function that reads a single AlarmEvaluationResult from the body, records status and headers,
 * and closes the raw response afterwards.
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
import com.oracle.pic.telemetry.dianoga.model.AlarmEvaluationResult;
import com.oracle.pic.telemetry.dianoga.requests.AlarmsTestEvaluationPostRequest;
import com.oracle.pic.telemetry.dianoga.responses.AlarmsTestEvaluationPostResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlarmsTestEvaluationPostConverter {

    /**
     * Shared by every transformer of this class. Each apply asks it for a new
     * AlarmEvaluationResult conversion function.
     */
    private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactoryV2();
    private static final Logger LOG = LoggerFactory.getLogger(AlarmsTestEvaluationPostConverter.class);

    /**
     * Gives back the same object unchanged, so it has no effect on what fromRequest builds.
     */
    public static AlarmsTestEvaluationPostRequest interceptRequest(AlarmsTestEvaluationPostRequest request) {
        // no-op
        return request;
    }

    /**
     * Creates a new WrappedInvocationBuilder from the given parameters.
     *
     * This method provides a way to get a WrappedInvocationBuilder instance from the
     * request model and the generated raw JAX-RS client.
     *
     * @param client - Generated RestInterface to make the HTTP call
     * @param request - The request to be made to the service
     * @return a new WrappedInvocationBuilder
     */
    public static WrappedInvocationBuilder fromRequest(
        RestClient client,
        AlarmsTestEvaluationPostRequest request) {
        Validate.notNull(request, "request instance is required");
        // The evaluation body must be non-null, although this method only checks it and places
        // nothing from it in the URL or headers.
        Validate.notNull(request.getAlarmEvaluationRequest(), "alarmEvaluationRequest is required");

        // Left empty because the path has no template values, so the endpoint is filled with
        // service parameters alone.
        Map<String, Object> requiredParametersMap = new HashMap<>();

        WrappedWebTarget newBaseTarget =
                EndpointBuilder.populateServiceParametersInEndpoint(client, requiredParametersMap);
        // A fixed path, /v1/alarms/testEvaluation, with no query string.
        WrappedWebTarget target = newBaseTarget.path("/v1").path("alarms").path("testEvaluation");

        WrappedInvocationBuilder ib = target.request();

        ib.accept("application/json");

        // The optional configurator runs last, after Accept, and receives the request model
        // together with the builder.
        if (client.getClientConfigurator() != null) {
            client.getClientConfigurator().customizeRequest(request, ib);
        }

        return ib;
    }

    /**
     * No-argument overload that delegates with an empty ServiceDetails.
     */
    public static Function<Response, AlarmsTestEvaluationPostResponse> fromResponse() {
        return fromResponse(Optional.empty());
    }

    public static Function<Response, AlarmsTestEvaluationPostResponse> fromResponse(
                Optional<ServiceDetails> serviceDetails) {
        final Function<Response, AlarmsTestEvaluationPostResponse> transformer =
                new Function<Response, AlarmsTestEvaluationPostResponse>() {
            @Override
            public AlarmsTestEvaluationPostResponse apply(Response rawResponse) {
                LOG.trace(
                        "Transform function invoked for com.oracle.pic.telemetry.dianoga.responses"
                                + ".AlarmsTestEvaluationPostResponse");
                Function<Response, WithHeaders<AlarmEvaluationResult>> responseFn;
                if (serviceDetails.isPresent()) {
                    // A plain Class is enough here because the body is one object, not a generic
                    // collection. ServiceDetails is forwarded only if given.
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(AlarmEvaluationResult.class, serviceDetails.get());
                } else {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(AlarmEvaluationResult.class);
                }

                WithHeaders<AlarmEvaluationResult> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();

                AlarmsTestEvaluationPostResponse.Builder builder = AlarmsTestEvaluationPostResponse.builder()
                    .__httpStatusCode__(rawResponse.getStatus()).headers(headers);
                // Unlike the list converters, no paging headers are read, so the result object,
                // status and raw headers are all the response carries.
                builder.alarmEvaluationResult(response.getItem());

                AlarmsTestEvaluationPostResponse responseWrapper = builder.build();
                // Closed after responseFn has consumed the body and the item has been copied into
                // the builder.
                ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
                return responseWrapper;
            }
        };
        return transformer;
    }
}
