/*
 * Turns a create-bucket request into an HTTP invocation, and the raw reply back into a typed
 * response. fromRequest checks the request's required parts, builds the path from the encoded
 * compartment ID and store name, and sets the Accept and retry-token headers. It does not attach
 * CreateBucketDetails, so the body is sent by whoever invokes the builder. fromResponse returns a
 * function that reads the reply as a model BucketDescription and copies the request ID header.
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
import com.oracle.pic.kiev.api.requests.CreateBucketRequest;
import com.oracle.pic.kiev.api.responses.CreateBucketResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the HTTP call that creates a bucket from CreateBucketDetails (the body the client posts)
 * and wraps the created bucket's description in a CreateBucketResponse.
 */
public class CreateBucketConverter {
    private static final Logger LOG = LoggerFactory.getLogger(CreateBucketConverter.class);
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * Pass-through hook: the request comes back unchanged.
     */
    public static CreateBucketRequest interceptRequest(CreateBucketRequest request) {
        return request;
    }

    /**
     * POST /20170601/dataStore/{compartmentId}/{storeName}/buckets, with the retry token as the
     * opc-retry-token header when set.
     */
    public static WrappedInvocationBuilder fromRequest(RestClient client, CreateBucketRequest request) {
        // Validate.notNull throws NullPointerException; notBlank throws NullPointerException for
        // null and IllegalArgumentException for an empty or whitespace-only string.
        Validate.notNull(request, "request instance is required");
        Validate.notBlank(request.getCompartmentId(), "compartmentId must not be blank");
        Validate.notBlank(request.getStoreName(), "storeName must not be blank");
        // Checked even though it is not attached here, so a request without a body fails before
        // any call is built.
        Validate.notNull(request.getCreateBucketDetails(), "createBucketDetails is required");

        // Each identifier is encoded as a single path segment, so a "/" inside the compartment ID
        // cannot add a level to the path.
        WrappedWebTarget target = client.getBaseTarget().path("/").path("20170601").path("dataStore")
                .path(HttpUtils.encodePathSegment(request.getCompartmentId()))
                .path(HttpUtils.encodePathSegment(request.getStoreName()))
                .path("buckets");

        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        // A null token sends no header, so the call then carries no retry token.
        if (request.getOpcRetryToken() != null) {
            ib.header("opc-retry-token", request.getOpcRetryToken());
        }
        return ib;
    }

    public static Function<Response, CreateBucketResponse> fromResponse() {
        return new Function<Response, CreateBucketResponse>() {
            @Override
            public CreateBucketResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for CreateBucketResponse");
                // A new conversion function is made for each reply, reading the body as the model
                // BucketDescription, not the store-side class of the same name.
                Function<Response, WithHeaders<BucketDescription>> responseFn =
                        RESPONSE_CONVERSION_FACTORY.create(BucketDescription.class);
                WithHeaders<BucketDescription> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();

                CreateBucketResponse.Builder builder = CreateBucketResponse.builder();
                builder.bucketDescription(response.getItem());
                Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                if (opcRequestIdHeader.isPresent()) {
                    // Only the first value is used if the header repeats; without the header,
                    // opcRequestId stays unset.
                    builder.opcRequestId(HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0), String.class));
                }
                return builder.build();
            }
        };
    }
}
