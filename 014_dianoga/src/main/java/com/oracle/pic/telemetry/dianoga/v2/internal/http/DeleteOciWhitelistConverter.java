/*
 * Builds the HTTP call that deletes one OCI whitelist entry and turns the reply into a result with
 * no body. fromRequest requires the request and a non-blank whitelistId, then targets
 * /v2/whitelists/oci/{whitelistId} and asks for JSON. fromResponse returns a function that
 * converts the reply with a Void item type, keeps only the status code and headers, and closes the
 * raw reply. Its twin for overlay whitelists differs only in the path segment.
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
import com.oracle.pic.telemetry.dianoga.v2.requests.DeleteOciWhitelistRequest;
import com.oracle.pic.telemetry.dianoga.v2.responses.DeleteOciWhitelistResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteOciWhitelistConverter {
    /**
     * Shared by all transformers; each apply call gets its own Void conversion function from it.
     */
    private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY = new ResponseConversionFunctionFactoryV2();

    /**
     * Hands back the request unchanged.
     */
    public static DeleteOciWhitelistRequest interceptRequest(DeleteOciWhitelistRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, DeleteOciWhitelistRequest request) {
        // A blank whitelistId fails here, before any URL is built.
        Validate.notNull(request, "request instance is required");
        // Check and assert that required parameter exists
        Validate.notBlank(request.getWhitelistId(), "whitelistId must not be blank");

        // whitelistId goes into the map so that any matching placeholder in the client's endpoint
        // can be filled.
        Map<String, Object> requiredParametersMap = new HashMap<>();
        requiredParametersMap.put("whitelistId", request.getWhitelistId());
        WrappedWebTarget newBaseTarget = EndpointBuilder.populateServiceParametersInEndpoint(client,
                requiredParametersMap);

        // Example: whitelistId "w1" gives <endpoint>/v2/whitelists/oci/w1, with the id encoded as
        // one segment.
        WrappedWebTarget target = newBaseTarget
                .path("/v2").path("whitelists").path("oci")
                .path(HttpUtils.encodePathSegment(request.getWhitelistId()));

        WrappedInvocationBuilder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        // The configurator is optional; when present it runs last on the finished builder.
        if (client.getClientConfigurator() != null) {
            client.getClientConfigurator().customizeRequest(request, ib);
        }

        return ib;
    }

    /**
     * Overload that supplies no service details.
     */
    public static Function<Response, DeleteOciWhitelistResponse> fromResponse() {
        return fromResponse(Optional.empty());
    }

    public static Function<Response, DeleteOciWhitelistResponse> fromResponse(Optional<ServiceDetails> serviceDetails) {

        Function<Response, DeleteOciWhitelistResponse> transformer =
                new Function<Response, DeleteOciWhitelistResponse>() {
                    @Override
                    public DeleteOciWhitelistResponse apply(@SuppressWarnings("ParameterHidesMemberVariable")
                                                                  Response rawResponse) {
                        LOG.trace("Transform function invoked for "
                            + "com.oracle.pic.telemetry.dianoga.v2.responses.DeleteOciWhitelistResponse");
                        // The conversion is built with no target type, so the item is Void and
                        // only headers are used.
                        Function<Response, WithHeaders<Void>> responseFn;
                        if (serviceDetails.isPresent()) {
                            responseFn = RESPONSE_CONVERSION_FACTORY.create(
                                      serviceDetails.get());
                        } else {
                            responseFn = RESPONSE_CONVERSION_FACTORY.create();
                        }
                        WithHeaders<Void> response = responseFn.apply(rawResponse);

                        MultivaluedMap<String, String> headers = response.getHeaders();

                        // The result carries just the status code and headers because the reply
                        // has no parsed body.
                        DeleteOciWhitelistResponse.Builder builder =  DeleteOciWhitelistResponse.builder()
                                .__httpStatusCode__(rawResponse.getStatus())
                                .headers(headers);

                        DeleteOciWhitelistResponse responseWrapper = builder.build();
                        // Closed after build, once status and headers have been copied out.
                        ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
                        return responseWrapper;
                    }
                };

        return transformer;
    }

    /**
     * Static, so it is set at class load before any transformer uses it.
     */
    private static final Logger LOG = LoggerFactory.getLogger(DeleteOciWhitelistConverter.class);

}
