/*
 * Prepares the HTTP call that adds a sequence to a data store under the 20180901 path, and maps
 * the reply to a SubmitAddSequenceResponse wrapping a KievJobStatus. This operation is addressed
 * by compartment and store only, with no bucket segment. interceptRequest is the first step.
 * fromRequest then validates and returns the invocation builder, and the function from
 * fromResponse decodes the reply. The logger and factory are static and shared across calls.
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
import com.oracle.pic.kiev.api.requests.SubmitAddSequenceRequest;
import com.oracle.pic.kiev.api.responses.SubmitAddSequenceResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;

public class SubmitAddSequenceConverter {
    /**
     * Logs one trace message each time a reply is transformed.
     */
    private static final Logger LOG =
                                  org.slf4j.LoggerFactory.getLogger(SubmitAddSequenceConverter.class);

    /**
     * One factory for all calls; each transform run creates its KievJobStatus converter from it.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
                               new ResponseConversionFunctionFactory();

/**
 * Pass-through that returns the same request instance.
 */
public static SubmitAddSequenceRequest interceptRequest(SubmitAddSequenceRequest request) {
    return request;
}

public static WrappedInvocationBuilder fromRequest(RestClient client,
                                                   SubmitAddSequenceRequest request) {

    // Unlike the bucket-level calls, no bucket is required here. Null request, compartmentId,
    // storeName or addSequenceDetails throws NullPointerException, and an empty or whitespace-only
    // compartmentId or storeName throws IllegalArgumentException.
    Validate.notNull(request, "request instance is required");
    Validate.notBlank(request.getCompartmentId(), "compartmentId must not be blank");
    Validate.notBlank(request.getStoreName(), "storeName must not be blank");
    Validate.notNull(request.getAddSequenceDetails(), "addSequenceDetails is required");

    // The path stops at the store level. For example, compartmentId "c1" and storeName "s1" give
    // base/20180901/c1/dataStores/s1/sequences, with both values encoded by encodePathSegment.
    WrappedWebTarget target = client.getBaseTarget();
    target = target.path("/");
    target = target.path("20180901");
    target = target.path(HttpUtils.encodePathSegment(request.getCompartmentId()));
    target = target.path("dataStores");
    target = target.path(HttpUtils.encodePathSegment(request.getStoreName()));
    target = target.path("sequences");

    // Returned with only a JSON Accept header set.
    WrappedInvocationBuilder ib = target.request();
    ib.accept("application/json");
    return ib;
}

public static Function<Response, SubmitAddSequenceResponse> fromResponse() {

    Function<Response, SubmitAddSequenceResponse> transformer =
        new Function<Response, SubmitAddSequenceResponse>() {
            @Override
            public SubmitAddSequenceResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for SubmitAddSequenceResponse");
                // The per-call converter decodes the body as KievJobStatus and carries the headers
                // with it.
                Function<Response, WithHeaders<com.oracle.pic.kiev.api.model.KievJobStatus>>
                    responseFn = RESPONSE_CONVERSION_FACTORY
                                         .create(com.oracle.pic.kiev.api.model.KievJobStatus.class);
                WithHeaders<com.oracle.pic.kiev.api.model.KievJobStatus> response =
                    responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();

                SubmitAddSequenceResponse.Builder builder =
                    SubmitAddSequenceResponse.builder();
                    builder.kievJobStatus(response.getItem());
                Optional<List<String>> opcRequestIdHeader =
                    HeaderUtils.get(headers, "opc-request-id");
                // If opc-request-id exists, its first value becomes the String request id.
                // Otherwise the builder's opcRequestId is left untouched.
                if (opcRequestIdHeader.isPresent()) {
                    builder.opcRequestId(HeaderUtils.toValue("opc-request-id",
                                                             opcRequestIdHeader.get().get(0),
                                                             String.class));
                }
                SubmitAddSequenceResponse responseWrapper = builder.build();
                return responseWrapper;
            }
        };
    return transformer;
}

}
