/*
 * Turns an update-overlay-whitelist request into a ready HTTP invocation and turns the raw HTTP
 * reply back into a typed response. fromRequest validates the request, fills the endpoint's
 * service parameters with whitelistId, targets /v2/whitelists/overlay/{whitelistId}, asks for JSON
 * and lets an optional client configurator adjust the builder. It returns the builder without
 * choosing the HTTP method or attaching a body. fromResponse returns a function that deserializes
 * the body into an OverlayWhitelist, wraps it with the status code and headers, and then closes
 * the raw response unless it is buffered.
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
import com.oracle.pic.telemetry.dianoga.v2.model.OverlayWhitelist;
import com.oracle.pic.telemetry.dianoga.v2.requests.UpdateOverlayWhitelistRequest;
import com.oracle.pic.telemetry.dianoga.v2.responses.UpdateOverlayWhitelistResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateOverlayWhitelistConverter {
    /**
     * One factory is shared by every conversion this class makes; it is stateless from this
     * class's point of view, so each apply() asks it for a fresh conversion function.
     */
    private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactoryV2();

    private static final Logger LOG = LoggerFactory.getLogger(UpdateOverlayWhitelistConverter.class);


    /**
     * Identity hook: the request goes through unchanged and is the same object that was passed in.
     */
    public static UpdateOverlayWhitelistRequest interceptRequest(UpdateOverlayWhitelistRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(
            RestClient client,
            UpdateOverlayWhitelistRequest request) {

        // Checks run before any target is built. A null request, a whitelistId that fails the
        // blank check or missing update details stops here, and no endpoint work is done.
        Validate.notNull(request, "request instance is required");
        Validate.notBlank(request.getWhitelistId(), "whitelistId must not be blank");
        Validate.notNull(request.getUpdateWhitelistDetails(), "updateWhitelistDetails is required");
        // The id goes into the map so EndpointBuilder can substitute it if the service endpoint
        // template names a whitelistId parameter.
        Map<String, Object> requiredParametersMap = new HashMap<>();
            requiredParametersMap.put("whitelistId",request.getWhitelistId());

        WrappedWebTarget newBaseTarget = EndpointBuilder.populateServiceParametersInEndpoint(
                client, requiredParametersMap);
        // The id is encoded as a single path segment. A raw id is therefore never spliced into the
        // URL as-is and cannot add extra path levels.
        WrappedWebTarget target = newBaseTarget
                .path("/v2").path("whitelists").path("overlay").path(HttpUtils.encodePathSegment(request.getWhitelistId()));
        WrappedInvocationBuilder ib = target
                .request();

        ib.accept(new String[]{MediaType.APPLICATION_JSON});

        // The configurator runs last, so it sees the finished target and Accept header and can
        // override them.
        if (client.getClientConfigurator() != null) {
            client.getClientConfigurator().customizeRequest(request, ib);
        }

        return ib;
    }

    /**
     * Same as the overload below with no service details.
     */
    public static Function<Response, UpdateOverlayWhitelistResponse> fromResponse() {
        return fromResponse(Optional.empty());
    }


    public static Function<Response, UpdateOverlayWhitelistResponse> fromResponse(final Optional<ServiceDetails> serviceDetails) {
        // The conversion function is built inside apply(), so each response gets its own function
        // from the shared factory.
        return new Function<Response, UpdateOverlayWhitelistResponse>() {
            @Override
            public UpdateOverlayWhitelistResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for com.oracle.pic.telemetry.dianoga.v2.responses.UpdateOverlayWhitelistResponse");
                Function<Response, WithHeaders<OverlayWhitelist>> responseFn;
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


                UpdateOverlayWhitelistResponse.Builder builder = UpdateOverlayWhitelistResponse.builder().__httpStatusCode__(
                            rawResponse.getStatus())
                        .headers(headers);

                builder.overlayWhitelist(response.getItem());
                UpdateOverlayWhitelistResponse responseWrapper = builder.build();
                // Headers and item are read before the raw response is closed. A buffered response
                // is left open.
                ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
                return responseWrapper;
            }
        };
    }
}
