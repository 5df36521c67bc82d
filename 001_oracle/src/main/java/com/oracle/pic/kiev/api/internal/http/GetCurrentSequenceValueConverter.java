/*
 * Builds the HTTP call that reads a sequence's current value in a data store and turns the reply
 * into a typed response. interceptRequest returns the request unchanged, fromRequest validates the
 * required fields and assembles the target with a JSON Accept header, and the function from
 * fromResponse reads the body as a Long and copies the opc-request-id header. No state is kept
 * besides the static logger and conversion factory.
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
import com.oracle.pic.kiev.api.requests.GetCurrentSequenceValueRequest;
import com.oracle.pic.kiev.api.responses.GetCurrentSequenceValueResponse;

import java.util.List;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetCurrentSequenceValueConverter {
    private static final Logger LOG = LoggerFactory.getLogger(GetCurrentSequenceValueConverter.class);
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY = new ResponseConversionFunctionFactory();

    public static GetCurrentSequenceValueRequest interceptRequest(GetCurrentSequenceValueRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client,
                                                       GetCurrentSequenceValueRequest request) {
        // Each check fails before any target is built: notNull throws NullPointerException, and
        // notBlank throws NullPointerException for null and IllegalArgumentException for empty or
        // whitespace-only text.
        Validate.notNull(request, "request instance is required");
        Validate.notBlank(request.getCompartmentId(), "compartmentId must not be blank");
        Validate.notBlank(request.getStoreName(), "storeName must not be blank");
        Validate.notBlank(request.getSequence(), "sequence must not be blank");

        // For compartmentId "c1", storeName "s1" and sequence "seq" the segments are 20170601,
        // dataStore, c1, s1, sequences, seq, getCurrent; only the three caller values pass through
        // encodePathSegment, the fixed words are appended as written.
        WrappedWebTarget target = client.getBaseTarget().path("/").path("20170601").path("dataStore").path(HttpUtils.encodePathSegment(request.getCompartmentId())).path(HttpUtils.encodePathSegment(request.getStoreName())).path("sequences").path(HttpUtils.encodePathSegment(request.getSequence())).path("getCurrent");

        WrappedInvocationBuilder ib = target.request();
        // Only the Accept header is set; the HTTP method is left to whoever invokes the returned
        // builder.
        ib.accept(MediaType.APPLICATION_JSON);

        return ib;
    }

    public static Function<Response, GetCurrentSequenceValueResponse> fromResponse() {
        Function<Response, GetCurrentSequenceValueResponse> transformer = new Function<Response, GetCurrentSequenceValueResponse>() {
            @Override
            public GetCurrentSequenceValueResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for GetCurrentSequenceValueResponse");
                // A fresh conversion function is made per response, typed to Long so the body is
                // read as one number rather than a model object.
                final Function<Response, WithHeaders<Long>> responseFn = RESPONSE_CONVERSION_FACTORY.create(Long.class);

                final WithHeaders<Long> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();
                GetCurrentSequenceValueResponse.Builder builder = GetCurrentSequenceValueResponse.builder();

                builder.value(response.getItem());
                {
                    // The header is optional: when absent, opcRequestId stays unset; when it has
                    // several values only the first is converted to a String.
                    Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                    if (opcRequestIdHeader.isPresent()) {
                        builder.opcRequestId(
                                HeaderUtils.toValue(
                                        "opc-request-id",
                                        opcRequestIdHeader.get().get(0),
                                        String.class));
                    }
                }
                GetCurrentSequenceValueResponse responseWrapper = builder.build();


                return responseWrapper;
            }
        };
        return transformer;
    }
}
