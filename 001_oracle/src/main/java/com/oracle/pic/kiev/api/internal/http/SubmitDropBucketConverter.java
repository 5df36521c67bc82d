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
import com.oracle.pic.kiev.api.model.KievJobStatus;
import com.oracle.pic.kiev.api.requests.SubmitDropBucketRequest;
import com.oracle.pic.kiev.api.responses.SubmitDropBucketResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converters between request/response objects and the underlying JAX-RS request/response.
 */
public class SubmitDropBucketConverter {
    private static final Logger LOG = LoggerFactory.getLogger(SubmitDropBucketConverter.class);

    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * Create a {@link SubmitDropBucketRequest} with the given request instance. This method
     * allows the caller to perform any additional augmentation to the request, such as
     * injecting a custom invocation builder transform.
     *
     * @param request the original request
     * @return the (possibly) fixed request to use
     */
    public static SubmitDropBucketRequest interceptRequest(SubmitDropBucketRequest request) {
        // Returns the same instance unchanged. This is the hook for altering a request before it
        // is sent.
        return request;
    }
    /**
     * Create an invocation builder for the given {@link SubmitDropBucketRequest}, using the
     * given client.
     *
     * @param client the rest client to use
     * @param request the request to create an invocation builder for
     * @return invocation builder instance
     */
    public static WrappedInvocationBuilder fromRequest(RestClient client, SubmitDropBucketRequest request) {
        // Checks run before any URL is built, so a null request or a null or blank compartmentId,
        // storeName or bucket throws here instead of yielding an empty path segment.
        Validate.notNull(request, "request instance is required");
        Validate.notBlank(request.getCompartmentId(), "compartmentId must not be blank");
        Validate.notBlank(request.getStoreName(), "storeName must not be blank");
        Validate.notBlank(request.getBucket(), "bucket must not be blank");

        // Each caller value is encoded as one path segment, so a slash inside it cannot add
        // levels. The path is /20180901/{compartmentId}/dataStores/{storeName}/buckets/{bucket};
        // the order of these calls is the order of the segments.
        WrappedWebTarget target = client.getBaseTarget()
                .path("/")
                .path("20180901")
                .path(HttpUtils.encodePathSegment(request.getCompartmentId()))
                .path("dataStores")
                .path(HttpUtils.encodePathSegment(request.getStoreName()))
                .path("buckets")
                .path(HttpUtils.encodePathSegment(request.getBucket()));

        // invocation builder
        WrappedInvocationBuilder ib = target.request();

        // Accept, underlying REST Client should expect the response to be of this type, and
        // throw if no converter can convert the payload
        ib.accept("application/json");

        return ib;
    }

    /**
     * Create a function to convert a {@link Response} into a {@link SubmitDropBucketResponse}.
     * This method allows the caller to perform any additional augmentation to the conversion
     * task, such as injecting a custom transform.
     *
     * @return the conversion function
     */
    public static Function<Response, SubmitDropBucketResponse> fromResponse() {
        // The function holds no state of its own and uses only static fields, so one instance can
        // convert many responses.
        Function<Response, SubmitDropBucketResponse> transformer = new Function<Response, SubmitDropBucketResponse>() {
            @Override
            public SubmitDropBucketResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for SubmitDropBucketResponse");
                // The body is read as a KievJobStatus, and the headers are kept alongside it for
                // the lookup below.
                Function<Response, WithHeaders<KievJobStatus>> responseFn =
                        RESPONSE_CONVERSION_FACTORY.create(KievJobStatus.class);
                final WithHeaders<KievJobStatus> response = responseFn.apply(rawResponse);

                MultivaluedMap<String, String> headers = response.getHeaders();

                SubmitDropBucketResponse.Builder builder = SubmitDropBucketResponse.builder();
                builder.kievJobStatus(response.getItem());
                // The header is optional: when absent, opcRequestId stays unset. When it repeats,
                // only the first value is kept.
                Optional<List<String>> opcRequestIdHeader =
                        HeaderUtils.get(headers, "opc-request-id");
                if (opcRequestIdHeader.isPresent()) {
                    builder.opcRequestId(
                            HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0), String.class));
                }
                SubmitDropBucketResponse responseWrapper = builder.build();
                return responseWrapper;
            }
        };

        return transformer;
    }
}
