/*
 * Prepares the invocation for dropping one sequence from a data store, and maps the reply into a
 * DropSequenceResponse holding a DataStore. The request side validates the compartment, store,
 * sequence and retry token, encodes the identifiers into the sequence path, asks for JSON and
 * sends the token as the opc-retry-token header. The response side parses the body as a DataStore
 * and records the first opc-request-id value if one is present. The static logger and factory are
 * the only shared state.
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
import com.oracle.pic.kiev.api.model.DataStore;
import com.oracle.pic.kiev.api.requests.DropSequenceRequest;
import com.oracle.pic.kiev.api.responses.DropSequenceResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Internal converters for DropSequence.
 */
public class DropSequenceConverter {
    private static final Logger LOG = LoggerFactory.getLogger(DropSequenceConverter.class);

    /**
     * The response function asks this factory for a DataStore converter each time it runs.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY = new ResponseConversionFunctionFactory();

    /**
     * Hands back the same request instance with nothing changed.
     */
    public static DropSequenceRequest interceptRequest(DropSequenceRequest request) {
        return request;
    }

    /**
     * Validation runs first, so no target or header is built for an invalid request.
     */
    public static WrappedInvocationBuilder fromRequest(RestClient client, DropSequenceRequest request) {
        Validate.notNull(request, "request instance is required");
        Validate.notBlank(request.getCompartmentId(), "compartmentId must not be blank");
        Validate.notBlank(request.getStoreName(), "storeName must not be blank");
        Validate.notBlank(request.getSequence(), "sequence must not be blank");
        // Unlike the blank checks above, this only rejects null, so a token of "" is accepted.
        Validate.notNull(request.getOpcRetryToken(), "opcRetryToken is required");

        // For compartmentId "c1", storeName "s1" and sequence "q1", the path is
        // /20170601/dataStore/c1/s1/sequences/q1, matching DescribeSequenceConverter's target.
        WrappedWebTarget target = client.getBaseTarget()
			.path("/")
			.path("20170601")
			.path("dataStore")
			.path(HttpUtils.encodePathSegment(request.getCompartmentId()))
			.path(HttpUtils.encodePathSegment(request.getStoreName()))
			.path("sequences")
			.path(HttpUtils.encodePathSegment(request.getSequence()));

        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        // Sends the caller's token unchanged in the opc-retry-token header.
        ib.header("opc-retry-token", request.getOpcRetryToken());
        return ib;
    }

    public static Function<Response, DropSequenceResponse> fromResponse() {
        Function<Response, DropSequenceResponse> transformer = new Function<Response, DropSequenceResponse>() {

            @Override
            public DropSequenceResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for DropSequenceResponse");

                // The converter is made per call and reads the body as a DataStore.
                Function<Response, WithHeaders<DataStore>> responseFn =
                        RESPONSE_CONVERSION_FACTORY.create(DataStore.class);
                WithHeaders<DataStore> response = responseFn.apply(rawResponse);

                MultivaluedMap<String, String> headers = response.getHeaders();
                DropSequenceResponse.Builder builder = DropSequenceResponse.builder();
                // The item is placed in the builder as parsed, even if it is null.
                builder.dataStore(response.getItem());
                Optional<List<String>> opcRequestIdHeader =
                    HeaderUtils.get(headers, "opc-request-id");
                // Only present headers reach the builder, and then only their first value.
                if (opcRequestIdHeader.isPresent()) {
                    builder.opcRequestId(HeaderUtils.toValue(
                        "opc-request-id",
                        opcRequestIdHeader.get().get(0),
                        String.class
                    ));
                }

                DropSequenceResponse responseWrapper = builder.build();
                return responseWrapper;
            }
        };
        return transformer;
    }
}
