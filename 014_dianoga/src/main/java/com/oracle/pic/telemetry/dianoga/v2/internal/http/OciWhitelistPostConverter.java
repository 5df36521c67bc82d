/*
 * Prepares the invocation that posts a new OciWhitelist to /v2/whitelist/oci, and converts the
 * reply into a response holding the created whitelist. fromRequest checks that creation details
 * are present, builds the target and sets a JSON Accept header. fromResponse returns a function
 * that reads the reply body as a single OciWhitelist. The methods share only the static conversion
 * factory and logger.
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
import com.oracle.pic.telemetry.dianoga.v2.model.OciWhitelist;
import com.oracle.pic.telemetry.dianoga.v2.requests.OciWhitelistPostRequest;
import com.oracle.pic.telemetry.dianoga.v2.responses.OciWhitelistPostResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Internal use only, do not use.
 *
 */
public class OciWhitelistPostConverter {

    /**
     * Used by every transformer from this class to get a function that reads one OciWhitelist from
     * a reply.
     */
    private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY = new
            ResponseConversionFunctionFactoryV2();
    private static final Logger LOG = LoggerFactory.getLogger(OciWhitelistPostConverter.class);

    /**
     * Passes the request back unchanged before fromRequest is called.
     */
    public static OciWhitelistPostRequest interceptRequest(OciWhitelistPostRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, OciWhitelistPostRequest request) {
        Validate.notNull(request, "request instance is required");
        // The details must be present, and the check runs before the endpoint is resolved, so a
        // request without them fails early.
        Validate.notNull(request.getCreateOciWhitelistDetails(), "createOciWhitelistDetails is required");

        Map<String, Object> requiredParametersMap = new HashMap<>();

        WrappedWebTarget newBaseTarget = EndpointBuilder
                .populateServiceParametersInEndpoint(client, requiredParametersMap);
        // Same path as the OCI whitelist list, with no query parameters for this operation.
        WrappedWebTarget target = newBaseTarget
                .path("/v2")
                .path("whitelist")
                .path("oci");

        WrappedInvocationBuilder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);

        // With no configurator the builder is returned with only its Accept header set.
        if (client.getClientConfigurator() != null) {
            client.getClientConfigurator().customizeRequest(request, ib);
        }

        return ib;
    }

    /**
     * Delegates with an empty Optional, so no service details are given to the factory.
     */
    public static Function<Response, OciWhitelistPostResponse> fromResponse() {
        return fromResponse(Optional.empty());
    }

    public static Function<Response, OciWhitelistPostResponse> fromResponse(Optional<ServiceDetails> serviceDetails) {
        Function<Response, OciWhitelistPostResponse> transformer =
                new Function<Response, OciWhitelistPostResponse>() {
            @Override
            public OciWhitelistPostResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for com.oracle.pic.telemetry.dianoga.v2.responses"
                        + ".OciWhitelistPostResponse");
                // The reply is a single object, so the class form of create is used instead of a
                // GenericType.
                Function<Response, WithHeaders<OciWhitelist>> responseFn;
                if (serviceDetails.isPresent()) {
                    responseFn = RESPONSE_CONVERSION_FACTORY
                            .create(OciWhitelist.class, serviceDetails.get());
                } else {
                    responseFn = RESPONSE_CONVERSION_FACTORY
                            .create(OciWhitelist.class);
                }
                WithHeaders<OciWhitelist> response =
                        responseFn.apply(rawResponse);

                MultivaluedMap<String, String> headers = response.getHeaders();

                OciWhitelistPostResponse.Builder builder = OciWhitelistPostResponse.builder()
                        .__httpStatusCode__(rawResponse.getStatus())
                        .headers(headers);

                // Only the status, the raw headers and the body are copied, and no header is
                // parsed into its own field.
                builder.ociWhitelist(response.getItem());

                OciWhitelistPostResponse responseWrapper = builder.build();
                // The body has already been read into the wrapper, so the raw reply can be closed
                // here.
                ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
                return responseWrapper;
            }
        };
        return transformer;
    }
}
