/*
 * Builds the HTTP call that deletes one overlay whitelist entry and turns the reply into a result
 * with no body. fromRequest requires the request and a non-blank whitelistId, then targets
 * /v2/whitelists/overlay/{whitelistId} and asks for JSON. fromResponse returns a function that
 * converts the reply with a Void item type, copies the status code and headers, and closes the raw
 * reply. The flow matches the OCI whitelist delete converter except for the "overlay" path
 * segment.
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
import com.oracle.pic.telemetry.dianoga.v2.requests.DeleteOverlayWhitelistRequest;
import com.oracle.pic.telemetry.dianoga.v2.responses.DeleteOverlayWhitelistResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteOverlayWhitelistConverter {
    /**
     * One factory is shared by every transformer, and each apply call gets a new Void conversion
     * function from it.
     */
    private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY = new ResponseConversionFunctionFactoryV2();

    /**
     * Returns its argument unchanged.
     */
    public static DeleteOverlayWhitelistRequest interceptRequest(DeleteOverlayWhitelistRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, DeleteOverlayWhitelistRequest request) {
        // The request is checked first, then the id, so a null request never reaches
        // getWhitelistId.
        Validate.notNull(request, "request instance is required");
        // Check and assert that required parameter exists
        Validate.notBlank(request.getWhitelistId(), "whitelistId must not be blank");

        // The id is placed in the map so any placeholder for it in the endpoint template is filled
        // before the path is appended.
        Map<String, Object> requiredParametersMap = new HashMap<>();
        requiredParametersMap.put("whitelistId", request.getWhitelistId());
        WrappedWebTarget newBaseTarget = EndpointBuilder.populateServiceParametersInEndpoint(client,
                requiredParametersMap);

        // Example: whitelistId "w2" gives <endpoint>/v2/whitelists/overlay/w2; the id is encoded
        // as a single segment.
        WrappedWebTarget target = newBaseTarget
                .path("/v2").path("whitelists").path("overlay")
                .path(HttpUtils.encodePathSegment(request.getWhitelistId()));

        WrappedInvocationBuilder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        // The configurator runs last and only when the client has one.
        if (client.getClientConfigurator() != null) {
            client.getClientConfigurator().customizeRequest(request, ib);
        }

        return ib;
    }

    /**
     * Overload that supplies no service details.
     */
    public static Function<Response, DeleteOverlayWhitelistResponse> fromResponse() {
        return fromResponse(Optional.empty());
    }

    public static Function<Response, DeleteOverlayWhitelistResponse> fromResponse(Optional<ServiceDetails> serviceDetails) {

        Function<Response, DeleteOverlayWhitelistResponse> transformer =
                new Function<Response, DeleteOverlayWhitelistResponse>() {
                    @Override
                    public DeleteOverlayWhitelistResponse apply(@SuppressWarnings("ParameterHidesMemberVariable")
                                                                        Response rawResponse) {
                        LOG.trace("Transform function invoked for "
                            + "com.oracle.pic.telemetry.dianoga.v2.responses.DeleteOverlayWhitelistResponse");
                        // With no type argument, the factory's function yields a Void item, so the
                        // body is never read into a model.
                        Function<Response, WithHeaders<Void>> responseFn;
                        if (serviceDetails.isPresent()) {
                            responseFn = RESPONSE_CONVERSION_FACTORY.create(
                                    serviceDetails.get());
                        } else {
                            responseFn = RESPONSE_CONVERSION_FACTORY.create();
                        }
                        WithHeaders<Void> response = responseFn.apply(rawResponse);

                        MultivaluedMap<String, String> headers = response.getHeaders();

                        // Only the status code and headers go into the result.
                        DeleteOverlayWhitelistResponse.Builder builder =  DeleteOverlayWhitelistResponse.builder()
                                .__httpStatusCode__(rawResponse.getStatus())
                                .headers(headers);

                        DeleteOverlayWhitelistResponse responseWrapper = builder.build();
                        // The raw reply is closed after the wrapper is built, so nothing copied
                        // from it is lost.
                        ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
                        return responseWrapper;
                    }
                };

        return transformer;
    }

    /**
     * Initialized at class load, so it is ready before any transformer logs through it.
     */
    private static final Logger LOG = LoggerFactory.getLogger(DeleteOverlayWhitelistConverter.class);

}
