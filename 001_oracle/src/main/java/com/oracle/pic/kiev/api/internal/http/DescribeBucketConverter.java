/*
 * Maps a DescribeBucketRequest to an invocation builder aimed at one bucket of a data store, and
 * maps the reply back into a DescribeBucketResponse. fromRequest rejects null or blank
 * identifiers, joins them into the bucket path and requests JSON. fromResponse yields a function
 * that reads the body as a BucketDescription and adds the opc-request-id header when the reply has
 * one. Nothing is shared between the two except the static logger and factory.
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
import com.oracle.pic.kiev.api.model.BucketDescription;
import com.oracle.pic.kiev.api.requests.DescribeBucketRequest;
import com.oracle.pic.kiev.api.responses.DescribeBucketResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Internal converters for DescribeBucket.
 */
public class DescribeBucketConverter {
    private static final Logger LOG = LoggerFactory.getLogger(DescribeBucketConverter.class);

    /**
     * Shared by every call to the function from fromResponse, which asks it for a
     * BucketDescription converter each time.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY = new ResponseConversionFunctionFactory();

    /**
     * Identity hook: the argument comes back as the same instance with no change.
     */
    public static DescribeBucketRequest interceptRequest(DescribeBucketRequest request) {
        return request;
    }

    /**
     * Fails fast through Validate, so a missing compartment, store or bucket name never reaches
     * path building.
     */
    public static WrappedInvocationBuilder fromRequest(RestClient client, DescribeBucketRequest request) {
        Validate.notNull(request, "request instance is required");
        Validate.notBlank(request.getCompartmentId(), "compartmentId must not be blank");
        Validate.notBlank(request.getStoreName(), "storeName must not be blank");
        // A bucket name made only of spaces is rejected with IllegalArgumentException, just like
        // an empty one.
        Validate.notBlank(request.getBucket(), "bucket must not be blank");

        // With compartmentId "c1", storeName "s1" and bucket "b1", the path becomes
        // /20170601/dataStore/c1/s1/buckets/b1, using the 20170601 version segment.
        WrappedWebTarget target = client.getBaseTarget()
			.path("/")
			.path("20170601")
			.path("dataStore")
			.path(HttpUtils.encodePathSegment(request.getCompartmentId()))
			.path(HttpUtils.encodePathSegment(request.getStoreName()))
			.path("buckets")
			.path(HttpUtils.encodePathSegment(request.getBucket()));

        WrappedInvocationBuilder ib = target.request();
        // The builder carries only the path and the JSON Accept header; the caller still picks the
        // HTTP method.
        ib.accept("application/json");
        return ib;
    }

    public static Function<Response, DescribeBucketResponse> fromResponse() {
        Function<Response, DescribeBucketResponse> transformer = new Function<Response, DescribeBucketResponse>() {

            @Override
            public DescribeBucketResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for DescribeBucketResponse");

                // The converter is built per call, so this function has no mutable state of its
                // own.
                Function<Response, WithHeaders<BucketDescription>> responseFn =
                        RESPONSE_CONVERSION_FACTORY.create(BucketDescription.class);
                WithHeaders<BucketDescription> response = responseFn.apply(rawResponse);

                MultivaluedMap<String, String> headers = response.getHeaders();
                DescribeBucketResponse.Builder builder = DescribeBucketResponse.builder();
                // The parsed BucketDescription goes into the builder as is, with no check for
                // null.
                builder.bucketDescription(response.getItem());
                // Only index 0 of the header list is used, so extra opc-request-id values are
                // dropped. An absent header leaves opcRequestId unset.
                Optional<List<String>> opcRequestIdHeader =
                    HeaderUtils.get(headers, "opc-request-id");
                if (opcRequestIdHeader.isPresent()) {
                    builder.opcRequestId(HeaderUtils.toValue(
                        "opc-request-id",
                        opcRequestIdHeader.get().get(0),
                        String.class
                    ));
                }

                DescribeBucketResponse responseWrapper = builder.build();
                return responseWrapper;
            }
        };
        return transformer;
    }
}
