/*
 * Fetches one overlay whitelist by its id and returns it as a typed response. It follows the same
 * shape as the OCI whitelist converter, but the path segment after /v2/whitelists is overlay and
 * the body type is OverlayWhitelist. fromRequest validates the id, encodes it into the path, asks
 * for JSON and lets the client's configurator adjust the builder. The function from fromResponse
 * deserializes the body and pairs it with the HTTP status and headers. Shared state is limited to
 * the static factory and logger.
 */
package com.oracle.pic.telemetry.dianoga.v2.internal.http;

import com.oracle.bmc.ServiceDetails;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactoryV2;
import com.oracle.bmc.http.internal.ResponseHelper;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.internal.EndpointBuilder;
import com.oracle.bmc.util.internal.HttpUtils;
import com.oracle.bmc.util.internal.Validate;
import com.oracle.pic.telemetry.dianoga.v2.model.OverlayWhitelist;
import com.oracle.pic.telemetry.dianoga.v2.requests.GetOverlayWhitelistRequest;
import com.oracle.pic.telemetry.dianoga.v2.responses.GetOverlayWhitelistResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converters for GetOverlayWhitelist APIs.
 */
public class GetOverlayWhitelistConverter {
    /**
     * Static factory reused by every transformer; each apply gets a separate conversion function
     * from it.
     */
    private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactoryV2();

    private static final Logger LOG = LoggerFactory.getLogger(GetOverlayWhitelistConverter.class);

    /**
     * No-op hook returning its argument unchanged.
     */
    public static GetOverlayWhitelistRequest interceptRequest(GetOverlayWhitelistRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(
            RestClient client, GetOverlayWhitelistRequest request) {
        Validate.notNull(request, "request instance is required");
        // Fails before any URL is built when the id is null, empty or only whitespace, since the
        // id becomes the last path segment.
        Validate.notBlank(request.getWhitelistId(), "whitelistId must not be blank");
        Map<String, Object> requiredParametersMap = new HashMap<>();
        // The id goes into the map given to the endpoint builder as well as into the path below.
        requiredParametersMap.put("whitelistId", request.getWhitelistId());
        com.oracle.bmc.http.internal.WrappedWebTarget newBaseTarget =
                EndpointBuilder.populateServiceParametersInEndpoint(client, requiredParametersMap);
        // Produces /v2/whitelists/overlay/{id}. Segment encoding keeps reserved characters in the
        // id, such as '/' or '?', from changing the URL structure.
        com.oracle.bmc.http.internal.WrappedWebTarget target = newBaseTarget
                .path("/v2")
                .path("whitelists")
                .path("overlay")
                .path(HttpUtils.encodePathSegment(request.getWhitelistId()));
        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        // The optional configurator is applied after the Accept header, so it may replace it.
        if (client.getClientConfigurator() != null) {
            client.getClientConfigurator().customizeRequest(request, ib);
        }
        return ib;
    }

    /**
     * Equivalent to passing Optional.empty(), so the factory is called without service details.
     */
    public static Function<Response, GetOverlayWhitelistResponse> fromResponse() {
        return fromResponse(Optional.empty());
    }

    public static Function<Response, GetOverlayWhitelistResponse> fromResponse(
            final Optional<ServiceDetails> serviceDetails) {
        final Function<Response, GetOverlayWhitelistResponse> transformer =
                new Function<Response, GetOverlayWhitelistResponse>() {
                    @Override
                    public GetOverlayWhitelistResponse apply(Response rawResponse) {
                        LOG.trace("Transform function invoked for "
                                + "com.oracle.pic.telemetry.dianoga.v2.responses.GetOverlayWhitelistResponse");
                        Function<Response, WithHeaders<OverlayWhitelist>> responseFn;
                        // The branch is decided by the Optional captured at construction and is
                        // the same for every response. The body is a single OverlayWhitelist, so a
                        // Class token suffices for deserialization.
                        if (serviceDetails.isPresent()) {
                            responseFn =  RESPONSE_CONVERSION_FACTORY
                                    .create(OverlayWhitelist.class, serviceDetails.get());
                        } else {
                            responseFn =  RESPONSE_CONVERSION_FACTORY
                                    .create(OverlayWhitelist.class);
                        }
                        WithHeaders<OverlayWhitelist> response = responseFn.apply(rawResponse);
                        MultivaluedMap<String, String> headers = response.getHeaders();

                        // The HTTP status is taken from the raw response, and the headers from the
                        // converted result.
                        GetOverlayWhitelistResponse.Builder builder = GetOverlayWhitelistResponse
                                .builder()
                                .__httpStatusCode__(rawResponse.getStatus())
                                .headers(headers);

                        builder.overlayWhitelist(response.getItem());
                        GetOverlayWhitelistResponse responseWrapper = builder.build();
                        // Closing comes after build, once the body has been turned into the
                        // OverlayWhitelist held by the wrapper.
                        ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
                        return responseWrapper;
                    }
                };
        return transformer;
    }
}
