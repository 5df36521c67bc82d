/*
 * Builds the invocation for dropping one bucket from a data store, and turns the reply into a
 * DropBucketResponse carrying a DataStore. fromRequest validates the identifiers and the retry
 * token, builds the bucket path, asks for JSON and sends the token as the opc-retry-token header.
 * fromResponse returns a function that parses the body as a DataStore and picks up the
 * opc-request-id header. The methods share only the static logger and factory.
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
import com.oracle.pic.kiev.api.requests.DropBucketRequest;
import com.oracle.pic.kiev.api.responses.DropBucketResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Internal converters for DropBucket.
 */
public class DropBucketConverter {
    private static final Logger LOG = LoggerFactory.getLogger(DropBucketConverter.class);

    /**
     * One factory for this class; the response function asks it for a DataStore converter on each
     * call.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY = new ResponseConversionFunctionFactory();

    /**
     * Returns the given request itself, with no change.
     */
    public static DropBucketRequest interceptRequest(DropBucketRequest request) {
        return request;
    }

    /**
     * The bucket path here is the same one DescribeBucketConverter builds; what differs is the
     * retry-token header.
     */
    public static WrappedInvocationBuilder fromRequest(RestClient client, DropBucketRequest request) {
        Validate.notNull(request, "request instance is required");
        Validate.notBlank(request.getCompartmentId(), "compartmentId must not be blank");
        Validate.notBlank(request.getStoreName(), "storeName must not be blank");
        Validate.notBlank(request.getBucket(), "bucket must not be blank");
        // Only null is rejected here, so an empty token string passes this check and is sent as
        // is.
        Validate.notNull(request.getOpcRetryToken(), "opcRetryToken is required");

        // For compartmentId "c1", storeName "s1" and bucket "b1", the path is
        // /20170601/dataStore/c1/s1/buckets/b1.
        WrappedWebTarget target = client.getBaseTarget()
			.path("/")
			.path("20170601")
			.path("dataStore")
			.path(HttpUtils.encodePathSegment(request.getCompartmentId()))
			.path(HttpUtils.encodePathSegment(request.getStoreName()))
			.path("buckets")
			.path(HttpUtils.encodePathSegment(request.getBucket()));

        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        // The token validated above is copied into the opc-retry-token header without change.
        ib.header("opc-retry-token", request.getOpcRetryToken());
        return ib;
    }

    public static Function<Response, DropBucketResponse> fromResponse() {
        Function<Response, DropBucketResponse> transformer = new Function<Response, DropBucketResponse>() {

            @Override
            public DropBucketResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for DropBucketResponse");

                // Although the bucket is dropped, the body is read as a DataStore, not as a bucket
                // type.
                Function<Response, WithHeaders<DataStore>> responseFn =
                        RESPONSE_CONVERSION_FACTORY.create(DataStore.class);
                WithHeaders<DataStore> response = responseFn.apply(rawResponse);

                MultivaluedMap<String, String> headers = response.getHeaders();
                DropBucketResponse.Builder builder = DropBucketResponse.builder();
                // The parsed DataStore is stored as is, with no null check.
                builder.dataStore(response.getItem());
                // A missing opc-request-id leaves the field unset. When there are several values,
                // only the first is used.
                Optional<List<String>> opcRequestIdHeader =
                    HeaderUtils.get(headers, "opc-request-id");
                if (opcRequestIdHeader.isPresent()) {
                    builder.opcRequestId(HeaderUtils.toValue(
                        "opc-request-id",
                        opcRequestIdHeader.get().get(0),
                        String.class
                    ));
                }

                DropBucketResponse responseWrapper = builder.build();
                return responseWrapper;
            }
        };
        return transformer;
    }
}
