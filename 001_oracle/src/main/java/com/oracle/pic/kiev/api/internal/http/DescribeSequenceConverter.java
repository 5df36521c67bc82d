/*
 * Converts a DescribeSequenceRequest into an invocation builder for a single sequence in a data
 * store, and converts the HTTP reply into a DescribeSequenceResponse. The request side checks the
 * three identifiers, encodes them into path segments and asks for JSON. The response side parses
 * the body as a SequenceDescription and, when present, the first opc-request-id header value. The
 * two sides share only the static logger and conversion factory.
 */
package com.oracle.pic.kiev.api.internal.http;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.oracle.bmc.http.internal.HeaderUtils;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactory;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.bmc.util.internal.HttpUtils;
import com.oracle.pic.kiev.api.model.SequenceDescription;
import com.oracle.pic.kiev.api.requests.DescribeSequenceRequest;
import com.oracle.pic.kiev.api.responses.DescribeSequenceResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Internal converters for DescribeSequence.
 */
public class DescribeSequenceConverter {
    private static final Logger LOG = LoggerFactory.getLogger(DescribeSequenceConverter.class);

    /**
     * Used by the function from fromResponse, which obtains a SequenceDescription converter from
     * it on every call.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY = new ResponseConversionFunctionFactory();

    /**
     * Gives back its argument unchanged, as the same object.
     */
    public static DescribeSequenceRequest interceptRequest(DescribeSequenceRequest request) {
        return request;
    }

    /**
     * Each Validate call throws before the target is built, so an invalid request yields no
     * builder.
     */
    public static WrappedInvocationBuilder fromRequest(RestClient client, DescribeSequenceRequest request) {
        Validate.notNull(request, "request instance is required");
        Validate.notBlank(request.getCompartmentId(), "compartmentId must not be blank");
        Validate.notBlank(request.getStoreName(), "storeName must not be blank");
        // Null makes Validate throw NullPointerException, while "" or whitespace-only input makes
        // it throw IllegalArgumentException.
        Validate.notBlank(request.getSequence(), "sequence must not be blank");

        // For compartmentId "c1", storeName "s1" and sequence "q1", the target path is
        // /20170601/dataStore/c1/s1/sequences/q1. Each caller value is encoded as one segment.
        WrappedWebTarget target = client.getBaseTarget()
			.path("/")
			.path("20170601")
			.path("dataStore")
			.path(HttpUtils.encodePathSegment(request.getCompartmentId()))
			.path(HttpUtils.encodePathSegment(request.getStoreName()))
			.path("sequences")
			.path(HttpUtils.encodePathSegment(request.getSequence()));

        WrappedInvocationBuilder ib = target.request();
        // Only the Accept header is set here; no retry token is sent for this read.
        ib.accept("application/json");
        return ib;
    }

    public static Function<Response, DescribeSequenceResponse> fromResponse() {
        Function<Response, DescribeSequenceResponse> transformer = new Function<Response, DescribeSequenceResponse>() {

            @Override
            public DescribeSequenceResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for DescribeSequenceResponse");

                // A new SequenceDescription converter is created on each apply rather than cached.
                Function<Response, WithHeaders<SequenceDescription>> responseFn =
                        RESPONSE_CONVERSION_FACTORY.create(SequenceDescription.class);
                WithHeaders<SequenceDescription> response = responseFn.apply(rawResponse);

                MultivaluedMap<String, String> headers = response.getHeaders();
                DescribeSequenceResponse.Builder builder = DescribeSequenceResponse.builder();
                builder.sequenceDescription(response.getItem());
                // HeaderUtils.get returns an Optional, so the builder is only touched when the
                // header exists.
                Optional<List<String>> opcRequestIdHeader =
                    HeaderUtils.get(headers, "opc-request-id");
                if (opcRequestIdHeader.isPresent()) {
                    // Takes the first value only and converts it to a String through
                    // HeaderUtils.toValue.
                    builder.opcRequestId(HeaderUtils.toValue(
                        "opc-request-id",
                        opcRequestIdHeader.get().get(0),
                        String.class
                    ));
                }

                DescribeSequenceResponse responseWrapper = builder.build();
                return responseWrapper;
            }
        };
        return transformer;
    }
}
