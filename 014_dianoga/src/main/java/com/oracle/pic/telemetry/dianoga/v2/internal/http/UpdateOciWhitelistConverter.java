/*
 * Builds the invocation for /v2/whitelists/oci/{whitelistId} and converts the reply body into an
 * OciWhitelist carried by an UpdateOciWhitelistResponse. fromRequest requires a request, a
 * non-blank whitelistId and a non-null details object before building the target. The id goes both
 * into the service-parameter map and, encoded, into the path as its final segment. The transformer
 * from fromResponse copies status, headers and the deserialized whitelist into the response, then
 * closes the raw response.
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
import com.oracle.pic.telemetry.dianoga.v2.model.OciWhitelist;
import com.oracle.pic.telemetry.dianoga.v2.requests.UpdateOciWhitelistRequest;
import com.oracle.pic.telemetry.dianoga.v2.responses.UpdateOciWhitelistResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateOciWhitelistConverter {
    /**
     * Shared by all transformers this class produces; each apply obtains a fresh conversion
     * function from it.
     */
    private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY = new ResponseConversionFunctionFactoryV2();

    private static final Logger LOG = LoggerFactory.getLogger(UpdateOciWhitelistConverter.class);

    /**
     * Hands back the same request with no change or check.
     */
    public static UpdateOciWhitelistRequest interceptRequest(UpdateOciWhitelistRequest request) {
        // default do nothing.
        return request;
    }

    /**
     * Returns a builder with Accept set and configurator changes applied; choosing and sending the
     * HTTP method is left to the caller.
     */
    public static WrappedInvocationBuilder fromRequest(RestClient client, UpdateOciWhitelistRequest request) {
        Validate.notNull(request, "request instance is required");
        // Checked in order: null request, then blank whitelistId, then null details, so the first
        // problem found is the one reported.
        Validate.notBlank(request.getWhitelistId(), "whitelistId must not be blank");
        Validate.notNull(request.getUpdateOciWhitelistDetails(), "updateOciWhitelistDetails is required");

        Map<String, Object> requiredParametersMap = new HashMap<>();
        // The raw id goes into the map; the path below uses the encoded form.
        requiredParametersMap.put("whitelistId", request.getWhitelistId());
        WrappedWebTarget newBaseTarget = EndpointBuilder.populateServiceParametersInEndpoint(client,
                requiredParametersMap);
        // Example: whitelistId "w1" gives base/v2/whitelists/oci/w1; encoding keeps reserved
        // characters inside the last segment.
        WrappedWebTarget target = newBaseTarget
                .path("/v2")
                .path("whitelists")
                .path("oci")
                .path(HttpUtils.encodePathSegment(request.getWhitelistId()));

        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        // Applied last so it can add to or override the Accept header; skipped when absent.
        if (client.getClientConfigurator() != null) {
            client.getClientConfigurator().customizeRequest(request, ib);
        }

        return ib;
    }

    public static java.util.function.Function<Response, UpdateOciWhitelistResponse> fromResponse() {
        // Same as fromResponse(Optional.empty()), so conversion uses the factory without
        // ServiceDetails.
        return fromResponse(Optional.empty());
    }

    public static java.util.function.Function<Response, UpdateOciWhitelistResponse> fromResponse(Optional<ServiceDetails> serviceDetails) {
        java.util.function.Function<Response, UpdateOciWhitelistResponse> transformer = new java.util.function.Function<Response, UpdateOciWhitelistResponse>() {
            @Override
            public UpdateOciWhitelistResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for com.oracle.pic.telemetry.dianoga.v2.responses.UpdateOciWhitelistResponse");
                java.util.function.Function<Response, WithHeaders<OciWhitelist>> responseFn;
                // Chosen on each apply from the Optional captured when the transformer was
                // created.
                if (serviceDetails.isPresent()) {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(OciWhitelist.class, serviceDetails.get());
                } else {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(OciWhitelist.class);
                }
                WithHeaders<OciWhitelist> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();


                UpdateOciWhitelistResponse.Builder builder = UpdateOciWhitelistResponse.builder().__httpStatusCode__(rawResponse.getStatus()).headers(headers);

                // The deserialized OciWhitelist becomes the response's ociWhitelist.
                builder.ociWhitelist(response.getItem());

                UpdateOciWhitelistResponse responseWrapper = builder.build();
                // Closed after status, headers and whitelist are already in the built wrapper.
                ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
                return responseWrapper;
            }
        };
        return transformer;
    }
}
