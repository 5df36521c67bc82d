/*
 * Turns a whitelist-creation request into an HTTP invocation aimed at /v2/whitelists/overlay and
 * turns the raw reply into a WhitelistPostResponse carrying an OverlayWhitelist. fromRequest
 * checks that the request and its creation details are present, asks for JSON and lets an optional
 * client configurator adjust the builder. The method and body are not set here. fromResponse
 * yields a function that deserializes the body, copies the status and headers into the response
 * builder, and closes the raw response unless it is buffered.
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
import com.oracle.pic.telemetry.dianoga.v2.model.OverlayWhitelist;
import com.oracle.pic.telemetry.dianoga.v2.requests.WhitelistPostRequest;
import com.oracle.pic.telemetry.dianoga.v2.responses.WhitelistPostResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WhitelistPostConverter {
    /**
     * Shared across all calls; each apply() obtains a new conversion function from it.
     */
    private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactoryV2();

    private static final Logger LOG = LoggerFactory.getLogger(WhitelistPostConverter.class);


    /**
     * Pass-through hook that returns the same request object.
     */
    public static WhitelistPostRequest interceptRequest(WhitelistPostRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(
            RestClient client,
            WhitelistPostRequest request) {

        Validate.notNull(request, "request instance is required");
        // Only the creation details are required. There is no path identifier to check, so a
        // request that has them always produces a builder.
        Validate.notNull(request.getCreateOverlayWhitelistDetails(), "createOverlayWhitelistDetails is required");
        // The map stays empty because this route has no path parameters. Endpoint population still
        // runs so any service-level substitution applies.
        Map<String, Object> requiredParametersMap = new HashMap<>();

        WrappedWebTarget newBaseTarget = EndpointBuilder.populateServiceParametersInEndpoint(
                client, requiredParametersMap);
        WrappedWebTarget target = newBaseTarget
                .path("/v2").path("whitelists").path("overlay");
        WrappedInvocationBuilder ib = target
                .request();

        ib.accept(new String[]{MediaType.APPLICATION_JSON});

        // Applied after the Accept header is set, so customizations can replace it.
        if (client.getClientConfigurator() != null) {
            client.getClientConfigurator().customizeRequest(request, ib);
        }

        return ib;
    }

    /**
     * Delegates with no service details, so the factory's plain create(Class) variant is used.
     */
    public static Function<Response, WhitelistPostResponse> fromResponse() {
        return fromResponse(Optional.empty());
    }


    public static Function<Response, WhitelistPostResponse> fromResponse(final Optional<ServiceDetails> serviceDetails) {
        return new Function<Response, WhitelistPostResponse>() {
            @Override
            public WhitelistPostResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for com.oracle.pic.telemetry.dianoga.v2.responses.WhitelistPostResponse");
                Function<Response, WithHeaders<OverlayWhitelist>> responseFn;
                // When service details are given, they are passed to the factory along with the
                // target type. Otherwise the plain variant is used.
                if (serviceDetails.isPresent()) {
                    responseFn = RESPONSE_CONVERSION_FACTORY
                            .create(OverlayWhitelist.class, serviceDetails.get());
                } else {
                    responseFn = RESPONSE_CONVERSION_FACTORY
                            .create(OverlayWhitelist.class);
                }

                WithHeaders<OverlayWhitelist> response = responseFn
                            .apply(rawResponse);

                MultivaluedMap<String, String> headers = response.getHeaders();


                WhitelistPostResponse.Builder builder = WhitelistPostResponse.builder().__httpStatusCode__(
                            rawResponse.getStatus())
                        .headers(headers);

                builder.overlayWhitelist(response.getItem());
                WhitelistPostResponse responseWrapper = builder.build();
                // Closed only after the item and headers have been taken. Buffered responses are
                // not closed here.
                ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
                return responseWrapper;
            }
        };
    }
}
