/*
 * Fetches one OCI whitelist by its id and maps the JSON reply onto a typed response. fromRequest
 * checks that the id is present and not blank. It builds /v2/whitelists/oci/{id} with the id
 * encoded as a single path segment, asks for JSON and applies the client's optional configurator.
 * fromResponse returns a function that deserializes one OciWhitelist object and records the status
 * and headers next to it. Apart from the static factory and logger the class holds no state.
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
import com.oracle.pic.telemetry.dianoga.v2.model.OciWhitelist;
import com.oracle.pic.telemetry.dianoga.v2.requests.GetOciWhitelistRequest;
import com.oracle.pic.telemetry.dianoga.v2.responses.GetOciWhitelistResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converters for GetOciWhitelist APIs.
 */
public class GetOciWhitelistConverter {
    /**
     * Shared across all transformers; each apply asks it for a new conversion function.
     */
    private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactoryV2();

    private static final Logger LOG = LoggerFactory.getLogger(GetOciWhitelistConverter.class);

    /**
     * Returns the same request unchanged.
     */
    public static GetOciWhitelistRequest interceptRequest(GetOciWhitelistRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(
            RestClient client, GetOciWhitelistRequest request) {
        Validate.notNull(request, "request instance is required");
        // notBlank covers null, empty and whitespace-only ids, so a request like whitelistId = " "
        // fails here instead of producing a URL ending in /oci/ with a blank segment.
        Validate.notBlank(request.getWhitelistId(), "whitelistId must not be blank");
        Map<String, Object> requiredParametersMap = new HashMap<>();
        // The id is also put into the parameter map passed to the endpoint builder, in addition to
        // the path segment appended below.
        requiredParametersMap.put("whitelistId", request.getWhitelistId());
        com.oracle.bmc.http.internal.WrappedWebTarget newBaseTarget =
                EndpointBuilder.populateServiceParametersInEndpoint(client, requiredParametersMap);
        // Path becomes /v2/whitelists/oci/{id}. Encoding the id as a segment keeps characters such
        // as '/' from splitting it into extra path levels.
        com.oracle.bmc.http.internal.WrappedWebTarget target = newBaseTarget
                .path("/v2")
                .path("whitelists")
                .path("oci")
                .path(HttpUtils.encodePathSegment(request.getWhitelistId()));
        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        // Client-wide customization runs last so it can change anything set above.
        if (client.getClientConfigurator() != null) {
            client.getClientConfigurator().customizeRequest(request, ib);
        }
        return ib;
    }

    /**
     * Delegates with no service details, selecting the simpler factory overload.
     */
    public static Function<Response, GetOciWhitelistResponse> fromResponse() {
        return fromResponse(Optional.empty());
    }

    public static Function<Response, GetOciWhitelistResponse> fromResponse(
            final Optional<ServiceDetails> serviceDetails) {
        final Function<Response, GetOciWhitelistResponse> transformer =
                new Function<Response, GetOciWhitelistResponse>() {
                    @Override
                    public GetOciWhitelistResponse apply(Response rawResponse) {
                        LOG.trace("Transform function invoked for "
                                + "com.oracle.pic.telemetry.dianoga.v2.responses.GetOciWhitelistResponse");
                        Function<Response, WithHeaders<OciWhitelist>> responseFn;
                        // The Optional is fixed when the transformer is built, so all calls take
                        // the same branch. A plain Class is enough here because the body is a
                        // single non-generic object, unlike the list endpoints that need
                        // GenericType.
                        if (serviceDetails.isPresent()) {
                            responseFn =  RESPONSE_CONVERSION_FACTORY
                                    .create(OciWhitelist.class, serviceDetails.get());
                        } else {
                            responseFn =  RESPONSE_CONVERSION_FACTORY
                                    .create(OciWhitelist.class);
                        }
                        WithHeaders<OciWhitelist> response = responseFn.apply(rawResponse);
                        MultivaluedMap<String, String> headers = response.getHeaders();

                        // Status and headers come from the raw response; the whitelist body is
                        // attached on the next step.
                        GetOciWhitelistResponse.Builder builder = GetOciWhitelistResponse
                                .builder()
                                .__httpStatusCode__(rawResponse.getStatus())
                                .headers(headers);

                        builder.ociWhitelist(response.getItem());
                        GetOciWhitelistResponse responseWrapper = builder.build();
                        // Runs after build, so the deserialized whitelist is already held by the
                        // wrapper before the raw response may be closed.
                        ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
                        return responseWrapper;
                    }
                };
        return transformer;
    }
}
