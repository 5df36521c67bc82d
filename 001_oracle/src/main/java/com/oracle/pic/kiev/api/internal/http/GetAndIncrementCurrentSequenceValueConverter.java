/*
 * Builds the call that returns a sequence's current value and advances it, and converts the reply
 * into a GetAndIncrementCurrentSequenceValueResponse. fromRequest validates the compartment, store
 * and sequence names, appends getAndIncrementCurrent after the encoded sequence segment and asks
 * for JSON. fromResponse gives back a function that reads the whole body as a Long and copies the
 * first opc-request-id value when there is one. The two methods share only the static logger and
 * the response conversion factory.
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
import com.oracle.pic.kiev.api.requests.GetAndIncrementCurrentSequenceValueRequest;
import com.oracle.pic.kiev.api.responses.GetAndIncrementCurrentSequenceValueResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Internal converters for GetAndIncrementCurrentSequenceValue.
 */
public class GetAndIncrementCurrentSequenceValueConverter {
    private static final Logger LOG = LoggerFactory.getLogger(GetAndIncrementCurrentSequenceValueConverter.class);

    /**
     * The response function obtains a Long converter from this one factory on each call.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY = new ResponseConversionFunctionFactory();

    /**
     * Returns its argument as the same object, without change.
     */
    public static GetAndIncrementCurrentSequenceValueRequest interceptRequest(GetAndIncrementCurrentSequenceValueRequest request) {
        return request;
    }

    /**
     * Unlike the drop converters, this builder sends no opc-retry-token header, and no token is
     * checked.
     */
    public static WrappedInvocationBuilder fromRequest(RestClient client, GetAndIncrementCurrentSequenceValueRequest request) {
        Validate.notNull(request, "request instance is required");
        Validate.notBlank(request.getCompartmentId(), "compartmentId must not be blank");
        Validate.notBlank(request.getStoreName(), "storeName must not be blank");
        // Throws NullPointerException for a null sequence, or IllegalArgumentException for an
        // empty or whitespace-only one.
        Validate.notBlank(request.getSequence(), "sequence must not be blank");

        // For compartmentId "c1", storeName "s1" and sequence "q1", the path is
        // /20170601/dataStore/c1/s1/sequences/q1/getAndIncrementCurrent. The last segment is fixed
        // text, not encoded.
        WrappedWebTarget target = client.getBaseTarget()
			.path("/")
			.path("20170601")
			.path("dataStore")
			.path(HttpUtils.encodePathSegment(request.getCompartmentId()))
			.path(HttpUtils.encodePathSegment(request.getStoreName()))
			.path("sequences")
			.path(HttpUtils.encodePathSegment(request.getSequence()))
			.path("getAndIncrementCurrent");

        WrappedInvocationBuilder ib = target.request();
        // The builder carries only the path and the JSON Accept header; the HTTP method is left to
        // the caller.
        ib.accept("application/json");
        return ib;
    }

    public static Function<Response, GetAndIncrementCurrentSequenceValueResponse> fromResponse() {
        Function<Response, GetAndIncrementCurrentSequenceValueResponse> transformer = new Function<Response, GetAndIncrementCurrentSequenceValueResponse>() {

            @Override
            public GetAndIncrementCurrentSequenceValueResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for GetAndIncrementCurrentSequenceValueResponse");

                // The body is parsed straight into a Long rather than a model object, so the
                // response carries a single number.
                Function<Response, WithHeaders<Long>> responseFn =
                        RESPONSE_CONVERSION_FACTORY.create(Long.class);
                WithHeaders<Long> response = responseFn.apply(rawResponse);

                MultivaluedMap<String, String> headers = response.getHeaders();
                GetAndIncrementCurrentSequenceValueResponse.Builder builder = GetAndIncrementCurrentSequenceValueResponse.builder();
                // The Long goes to the builder as parsed; a null item is passed through as null.
                builder.value(response.getItem());
                // With no opc-request-id header, opcRequestId is never set. With several values,
                // only the first is read.
                Optional<List<String>> opcRequestIdHeader =
                    HeaderUtils.get(headers, "opc-request-id");
                if (opcRequestIdHeader.isPresent()) {
                    builder.opcRequestId(HeaderUtils.toValue(
                        "opc-request-id",
                        opcRequestIdHeader.get().get(0),
                        String.class
                    ));
                }

                // The response is built after the optional header step, so it always includes the
                // value, whether or not the request id was found.
                GetAndIncrementCurrentSequenceValueResponse responseWrapper = builder.build();
                return responseWrapper;
            }
        };
        return transformer;
    }
}
