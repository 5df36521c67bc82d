/*
 * Prepares the HTTP call that creates a bucket in a data store under the 20180901 path, and maps
 * the reply to a SubmitCreateBucketResponse wrapping a KievJobStatus. The target is the store's
 * buckets collection, so no bucket name appears in the path. The steps run as interceptRequest,
 * then fromRequest to validate and aim the builder, then the fromResponse function to decode the
 * reply. The static logger and factory are shared by all calls.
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
import com.oracle.pic.kiev.api.requests.SubmitCreateBucketRequest;
import com.oracle.pic.kiev.api.responses.SubmitCreateBucketResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;

public class SubmitCreateBucketConverter {
    /**
     * Records a trace entry for every reply run through the transform.
     */
    private static final Logger LOG =
                                  org.slf4j.LoggerFactory.getLogger(SubmitCreateBucketConverter.class);

    /**
     * Shared across calls; every transform run creates a KievJobStatus converter from it.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
                               new ResponseConversionFunctionFactory();

/**
 * Hands the request back unchanged.
 */
public static SubmitCreateBucketRequest interceptRequest(SubmitCreateBucketRequest request) {
    return request;
}

public static WrappedInvocationBuilder fromRequest(RestClient client,
                                                   SubmitCreateBucketRequest request) {

    // Null request, compartmentId, storeName or createBucketDetails throws NullPointerException.
    // An empty or whitespace-only compartmentId or storeName throws IllegalArgumentException. A
    // bucket name is not checked here.
    Validate.notNull(request, "request instance is required");
    Validate.notBlank(request.getCompartmentId(), "compartmentId must not be blank");
    Validate.notBlank(request.getStoreName(), "storeName must not be blank");
    Validate.notNull(request.getCreateBucketDetails(), "createBucketDetails is required");

    // The path ends at the collection. For example, compartmentId "c1" and storeName "s1" give
    // base/20180901/c1/dataStores/s1/buckets, with the two caller values passed through
    // encodePathSegment.
    WrappedWebTarget target = client.getBaseTarget();
    target = target.path("/");
    target = target.path("20180901");
    target = target.path(HttpUtils.encodePathSegment(request.getCompartmentId()));
    target = target.path("dataStores");
    target = target.path(HttpUtils.encodePathSegment(request.getStoreName()));
    target = target.path("buckets");

    // Only the JSON Accept header is set before returning.
    WrappedInvocationBuilder ib = target.request();
    ib.accept("application/json");
    return ib;
}

public static Function<Response, SubmitCreateBucketResponse> fromResponse() {

    Function<Response, SubmitCreateBucketResponse> transformer =
        new Function<Response, SubmitCreateBucketResponse>() {
            @Override
            public SubmitCreateBucketResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for SubmitCreateBucketResponse");
                // A converter for KievJobStatus is created on each apply and returns the item with
                // the reply headers.
                Function<Response, WithHeaders<com.oracle.pic.kiev.api.model.KievJobStatus>>
                    responseFn = RESPONSE_CONVERSION_FACTORY
                                         .create(com.oracle.pic.kiev.api.model.KievJobStatus.class);
                WithHeaders<com.oracle.pic.kiev.api.model.KievJobStatus> response =
                    responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();

                SubmitCreateBucketResponse.Builder builder =
                    SubmitCreateBucketResponse.builder();
                    builder.kievJobStatus(response.getItem());
                Optional<List<String>> opcRequestIdHeader =
                    HeaderUtils.get(headers, "opc-request-id");
                // Only the first opc-request-id value is used, converted to String. A missing
                // header leaves opcRequestId unset.
                if (opcRequestIdHeader.isPresent()) {
                    builder.opcRequestId(HeaderUtils.toValue("opc-request-id",
                                                             opcRequestIdHeader.get().get(0),
                                                             String.class));
                }
                SubmitCreateBucketResponse responseWrapper = builder.build();
                return responseWrapper;
            }
        };
    return transformer;
}

}
