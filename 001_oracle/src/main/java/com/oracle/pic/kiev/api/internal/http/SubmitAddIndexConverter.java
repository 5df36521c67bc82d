/*
 * Prepares the HTTP call that adds an index to one bucket of a data store under the 20180901 path,
 * and maps the reply to a SubmitAddIndexResponse wrapping a KievJobStatus. Callers use
 * interceptRequest, then fromRequest, which validates the request and aims an invocation builder
 * at the indexes path. The function from fromResponse then decodes the raw reply and copies out
 * the request id. Both static fields are shared by every call, and the class holds no per-request
 * state.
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
import com.oracle.pic.kiev.api.requests.SubmitAddIndexRequest;
import com.oracle.pic.kiev.api.responses.SubmitAddIndexResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;

public class SubmitAddIndexConverter {
    /**
     * Emits a single trace line for each reply the transform function handles.
     */
    private static final Logger LOG =
                                  org.slf4j.LoggerFactory.getLogger(SubmitAddIndexConverter.class);

    /**
     * Shared by every call; the transform asks it for a KievJobStatus converter each time it runs.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
                               new ResponseConversionFunctionFactory();

/**
 * Returns the given request unchanged, adding nothing before fromRequest.
 */
public static SubmitAddIndexRequest interceptRequest(SubmitAddIndexRequest request) {
    return request;
}

public static WrappedInvocationBuilder fromRequest(RestClient client,
                                                   SubmitAddIndexRequest request) {

    // The checks fail fast in this order: request, compartmentId, storeName, bucket,
    // addIndexDetails. A null value throws NullPointerException; an empty or whitespace-only
    // string field throws IllegalArgumentException.
    Validate.notNull(request, "request instance is required");
    Validate.notBlank(request.getCompartmentId(), "compartmentId must not be blank");
    Validate.notBlank(request.getStoreName(), "storeName must not be blank");
    Validate.notBlank(request.getBucket(), "bucket must not be blank");
    Validate.notNull(request.getAddIndexDetails(), "addIndexDetails is required");

    // The compartment follows the version, then "dataStores", the store and the bucket. For
    // example, compartmentId "c1", storeName "s1" and bucket "b1" give
    // base/20180901/c1/dataStores/s1/buckets/b1/indexes. Each caller value is run through
    // encodePathSegment.
    WrappedWebTarget target = client.getBaseTarget();
    target = target.path("/");
    target = target.path("20180901");
    target = target.path(HttpUtils.encodePathSegment(request.getCompartmentId()));
    target = target.path("dataStores");
    target = target.path(HttpUtils.encodePathSegment(request.getStoreName()));
    target = target.path("buckets");
    target = target.path(HttpUtils.encodePathSegment(request.getBucket()));
    target = target.path("indexes");

    // The builder leaves here with just a JSON Accept header set.
    WrappedInvocationBuilder ib = target.request();
    ib.accept("application/json");
    return ib;
}

public static Function<Response, SubmitAddIndexResponse> fromResponse() {

    Function<Response, SubmitAddIndexResponse> transformer =
        new Function<Response, SubmitAddIndexResponse>() {
            @Override
            public SubmitAddIndexResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for SubmitAddIndexResponse");
                // The converter is built per apply and turns the raw Response into a KievJobStatus
                // item paired with the reply headers.
                Function<Response, WithHeaders<com.oracle.pic.kiev.api.model.KievJobStatus>>
                    responseFn = RESPONSE_CONVERSION_FACTORY
                                         .create(com.oracle.pic.kiev.api.model.KievJobStatus.class);
                WithHeaders<com.oracle.pic.kiev.api.model.KievJobStatus> response =
                    responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();

                SubmitAddIndexResponse.Builder builder =
                    SubmitAddIndexResponse.builder();
                    // The job status item is stored first; the request id is added only if its
                    // header is found.
                    builder.kievJobStatus(response.getItem());
                Optional<List<String>> opcRequestIdHeader =
                    HeaderUtils.get(headers, "opc-request-id");
                // When opc-request-id is present, its first value alone is converted to String and
                // stored. An absent header leaves opcRequestId unset.
                if (opcRequestIdHeader.isPresent()) {
                    builder.opcRequestId(HeaderUtils.toValue("opc-request-id",
                                                             opcRequestIdHeader.get().get(0),
                                                             String.class));
                }
                SubmitAddIndexResponse responseWrapper = builder.build();
                return responseWrapper;
            }
        };
    return transformer;
}

}
