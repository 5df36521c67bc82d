/*
 * Builds the invocation that sends metric data to /v2/metrics, and maps the reply into a
 * PostMetricDataResponse with the returned details and request id. fromRequest checks the details,
 * sets the Accept header and an optional opc-request-id header, then lets the client configurator
 * adjust the builder. fromResponse yields the function that is applied to the raw reply after the
 * call. Shared state is only the static conversion factory and logger.
 */
package com.oracle.pic.telemetry.dianoga.v2.internal.http;

import com.oracle.bmc.ServiceDetails;
import com.oracle.bmc.http.internal.HeaderUtils;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactoryV2;
import com.oracle.bmc.http.internal.ResponseHelper;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.bmc.internal.EndpointBuilder;
import com.oracle.bmc.util.internal.Validate;
import com.oracle.pic.telemetry.dianoga.model.PostMetricDataResponseDetails;
import com.oracle.pic.telemetry.dianoga.v2.requests.PostMetricDataRequest;
import com.oracle.pic.telemetry.dianoga.v2.responses.PostMetricDataResponse;

import java.util.HashMap;
import java.util.List;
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
public class PostMetricDataConverter {

    /**
     * One factory for all transformers; each apply asks it for a function that reads
     * PostMetricDataResponseDetails.
     */
    private static final ResponseConversionFunctionFactoryV2 RESPONSE_CONVERSION_FACTORY = new
            ResponseConversionFunctionFactoryV2();
    private static final Logger LOG = LoggerFactory.getLogger(PostMetricDataConverter.class);

    /**
     * Returns the request as given, without changes.
     */
    public static PostMetricDataRequest interceptRequest(PostMetricDataRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, PostMetricDataRequest request) {
        Validate.notNull(request, "request instance is required");
        // A request without metric data details fails here, before the endpoint is resolved or a
        // builder exists.
        Validate.notNull(request.getPostMetricDataDetails(), "postMetricDataDetails is required");

        Map<String, Object> requiredParametersMap = new HashMap<>();

        WrappedWebTarget newBaseTarget = EndpointBuilder
                .populateServiceParametersInEndpoint(client, requiredParametersMap);
        // Only two path segments and no query parameters; everything optional travels as a header.
        WrappedWebTarget target = newBaseTarget
                .path("/v2")
                .path("metrics");

        WrappedInvocationBuilder ib = target.request();
        ib.accept(MediaType.APPLICATION_JSON);
        // The request id header is set only when present, and before the configurator runs, so the
        // configurator sees it on the builder.
        if (request.getOpcRequestId() != null) {
            ib.header("opc-request-id", request.getOpcRequestId());
        }

        if (client.getClientConfigurator() != null) {
            client.getClientConfigurator().customizeRequest(request, ib);
        }

        return ib;
    }

    /**
     * Same as the one-argument form with no service details.
     */
    public static Function<Response, PostMetricDataResponse> fromResponse() {
        return fromResponse(Optional.empty());
    }

    public static Function<Response, PostMetricDataResponse> fromResponse(Optional<ServiceDetails> serviceDetails) {
        Function<Response, PostMetricDataResponse> transformer =
                new Function<Response, PostMetricDataResponse>() {
            @Override
            public PostMetricDataResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for com.oracle.pic.telemetry.dianoga.v2.responses"
                        + ".PostMetricDataResponse");
                // The details type comes from the non-v2 model package, while the request and
                // response types are v2.
                Function<Response, WithHeaders<PostMetricDataResponseDetails>> responseFn;
                // The service-details form is chosen per reply, only when details were supplied.
                if (serviceDetails.isPresent()) {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(
                            PostMetricDataResponseDetails.class, serviceDetails.get());
                } else {
                    responseFn = RESPONSE_CONVERSION_FACTORY.create(
                            PostMetricDataResponseDetails.class);
                }
                WithHeaders<PostMetricDataResponseDetails> response =
                        responseFn.apply(rawResponse);

                MultivaluedMap<String, String> headers = response.getHeaders();

                PostMetricDataResponse.Builder builder = PostMetricDataResponse.builder()
                        .__httpStatusCode__(rawResponse.getStatus())
                        .headers(headers);

                builder.postMetricDataResponseDetails(response.getItem());
                // Only the first opc-request-id value from the reply is used; for example, a reply
                // header of "r1" sets opcRequestId to "r1", and a missing header leaves it unset.
                Optional<List<String>> opcRequestIdHeader = HeaderUtils
                        .getHeadersWithName(headers, "opc-request-id");
                if (opcRequestIdHeader.isPresent()) {
                    builder.opcRequestId(HeaderUtils.toValue("opc-request-id",
                            opcRequestIdHeader.get().get(0), String.class));
                }

                PostMetricDataResponse responseWrapper = builder.build();
                // Closed only after the wrapper is built, because the entity has to be read before
                // the response is closed.
                ResponseHelper.closeResponseSilentlyIfNotBuffered(rawResponse);
                return responseWrapper;
            }
        };
        return transformer;
    }
}
