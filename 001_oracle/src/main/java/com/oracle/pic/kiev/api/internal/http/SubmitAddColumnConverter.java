/*
 * Prepares the HTTP call that adds a column to one bucket of a data store under the 20180901 path,
 * and maps the reply to a SubmitAddColumnResponse wrapping a KievJobStatus. interceptRequest comes
 * first. fromRequest then validates the request and returns an invocation builder for the columns
 * path. The function from fromResponse decodes the raw JAX-RS Response and pulls out the request
 * id header. The logger and the conversion factory are static and shared by every call.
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
import com.oracle.pic.kiev.api.requests.SubmitAddColumnRequest;
import com.oracle.pic.kiev.api.responses.SubmitAddColumnResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;

public class SubmitAddColumnConverter {
    /**
     * Used only for the trace message logged each time a reply is transformed.
     */
    private static final Logger LOG =
                                  org.slf4j.LoggerFactory.getLogger(SubmitAddColumnConverter.class);

    /**
     * Shared across all transforms; a new KievJobStatus converter is created from it inside every
     * apply.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
                               new ResponseConversionFunctionFactory();

/**
 * No-op pass-through that returns the very object it receives.
 */
public static SubmitAddColumnRequest interceptRequest(SubmitAddColumnRequest request) {
    return request;
}

public static WrappedInvocationBuilder fromRequest(RestClient client,
                                                   SubmitAddColumnRequest request) {

    // The request, compartmentId, storeName, bucket and addColumnDetails are checked before the
    // target is touched. A null value throws NullPointerException, and an empty or whitespace-only
    // string throws IllegalArgumentException.
    Validate.notNull(request, "request instance is required");
    Validate.notBlank(request.getCompartmentId(), "compartmentId must not be blank");
    Validate.notBlank(request.getStoreName(), "storeName must not be blank");
    Validate.notBlank(request.getBucket(), "bucket must not be blank");
    Validate.notNull(request.getAddColumnDetails(), "addColumnDetails is required");

    // In this path the compartment sits right after the version and before the plural
    // "dataStores". For example, compartmentId "c1", storeName "s1" and bucket "b1" give
    // base/20180901/c1/dataStores/s1/buckets/b1/columns. The caller values pass through
    // encodePathSegment.
    WrappedWebTarget target = client.getBaseTarget();
    target = target.path("/");
    target = target.path("20180901");
    target = target.path(HttpUtils.encodePathSegment(request.getCompartmentId()));
    target = target.path("dataStores");
    target = target.path(HttpUtils.encodePathSegment(request.getStoreName()));
    target = target.path("buckets");
    target = target.path(HttpUtils.encodePathSegment(request.getBucket()));
    target = target.path("columns");

    // Only the Accept header, set to JSON, is added before the builder goes back to the caller.
    WrappedInvocationBuilder ib = target.request();
    ib.accept("application/json");
    return ib;
}

public static Function<Response, SubmitAddColumnResponse> fromResponse() {

    Function<Response, SubmitAddColumnResponse> transformer =
        new Function<Response, SubmitAddColumnResponse>() {
            @Override
            public SubmitAddColumnResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for SubmitAddColumnResponse");
                // The converter decodes the body as KievJobStatus and keeps the headers alongside
                // it in a WithHeaders.
                Function<Response, WithHeaders<com.oracle.pic.kiev.api.model.KievJobStatus>>
                    responseFn = RESPONSE_CONVERSION_FACTORY
                                         .create(com.oracle.pic.kiev.api.model.KievJobStatus.class);
                WithHeaders<com.oracle.pic.kiev.api.model.KievJobStatus> response =
                    responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();

                SubmitAddColumnResponse.Builder builder =
                    SubmitAddColumnResponse.builder();
                    // The decoded job status goes into the builder before the optional request id
                    // is considered.
                    builder.kievJobStatus(response.getItem());
                Optional<List<String>> opcRequestIdHeader =
                    HeaderUtils.get(headers, "opc-request-id");
                // For opc-request-id, only the first of possibly several values is read and
                // converted to String. Without the header, opcRequestId stays unset.
                if (opcRequestIdHeader.isPresent()) {
                    builder.opcRequestId(HeaderUtils.toValue("opc-request-id",
                                                             opcRequestIdHeader.get().get(0),
                                                             String.class));
                }
                SubmitAddColumnResponse responseWrapper = builder.build();
                return responseWrapper;
            }
        };
    return transformer;
}

}
