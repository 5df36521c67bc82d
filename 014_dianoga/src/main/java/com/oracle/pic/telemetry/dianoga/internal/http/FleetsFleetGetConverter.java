/*
 * Fetches one fleet by name from /v1/fleets/{fleet} and converts the JSON reply into
 * FleetsFleetGetResponse. fromRequest requires a non-blank fleet. It uses that value both for the
 * endpoint's service parameters and as an encoded path segment, and returns a builder that accepts
 * JSON. fromResponse returns a function that reads a single Fleet, records status and headers, and
 * closes the raw response after conversion. No paging headers are involved.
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
import com.oracle.pic.telemetry.dianoga.model.Fleet;
import com.oracle.pic.telemetry.dianoga.requests.FleetsFleetGetRequest;
import com.oracle.pic.telemetry.dianoga.responses.FleetsFleetGetResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FleetsFleetGetConverter {

    /**
     * Shared across all transformers of this class. A new Fleet conversion function is requested
     * from it on each apply.
     */
    private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactoryV2();
    private static final Logger LOG = LoggerFactory.getLogger(FleetsFleetGetConverter.class);

    /**
     * Returns the given request object as is, with no field changed.
     */
    public static FleetsFleetGetRequest interceptRequest(FleetsFleetGetRequest request) {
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
    public static WrappedInvocationBuilder fromRequest(RestClient client, FleetsFleetGetRequest request) {
        Validate.notNull(request, "request instance is required");
        // notBlank is stricter than the notNull checks in the other converters: an empty or
        // whitespace-only fleet is refused too, so such a value never reaches the path.
        Validate.notBlank(request.getFleet(), "fleet must not be blank");

        Map<String, Object> requiredParametersMap = new HashMap<>();

        // Supplies the fleet for the endpoint's service parameters. The same value is used again
        // as the last path segment below.
        requiredParametersMap.put("fleet", request.getFleet());

        WrappedWebTarget newBaseTarget =
                EndpointBuilder.populateServiceParametersInEndpoint(client, requiredParametersMap);
        // The name is encoded as a single path segment after the fixed ones. For example, fleet
        // east yields .../v1/fleets/east.
        WrappedWebTarget target =
                newBaseTarget.path("/v1").path("fleets").path(HttpUtils.encodePathSegment(request.getFleet()));

        WrappedInvocationBuilder ib = target.request();

        ib.accept("application/json");

        // The configurator, when set, runs after Accept and receives both the request and the
        // builder.
        if (client.getClientConfigurator() != null) {
            client.getClientConfigurator().customizeRequest(request, ib);
        }

        return ib;
    }

    /**
     * Delegates with an empty ServiceDetails.
     */
    public static Function<Response, FleetsFleetGetResponse> fromResponse() {
        return fromResponse(Optional.empty());
    }

    public static Function<Response, FleetsFleetGetResponse> fromResponse(Optional<ServiceDetails> serviceDetails) {
        final Function<Response, FleetsFleetGetResponse> transformer =
                new Function<Response, FleetsFleetGetResponse>() {
            @Override
            public FleetsFleetGetResponse apply(Response rawResponse) {
                LOG.trace(
                        "Transform function invoked for com.oracle.pic.telemetry.dianoga.responses"
                                + ".FleetsFleetGetResponse");
                Function<Response, WithHeaders<Fleet>> responseFn;
                if (serviceDetails.isPresent()) {
                    // A plain Class suffices for a single Fleet. ServiceDetails is forwarded only
                    // when supplied.
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(Fleet.class, serviceDetails.get());
                } else {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(Fleet.class);
                }

                WithHeaders<Fleet> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();

                FleetsFleetGetResponse.Builder builder = FleetsFleetGetResponse.builder()
                    .__httpStatusCode__(rawResponse.getStatus()).headers(headers);
                // The decoded Fleet is the whole payload, and no header values beyond the raw map
                // are extracted.
                builder.fleet(response.getItem());

                FleetsFleetGetResponse responseWrapper = builder.build();
                // Closed only after responseFn has consumed the body.
                ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
                return responseWrapper;
            }
        };
        return transformer;
    }
}
