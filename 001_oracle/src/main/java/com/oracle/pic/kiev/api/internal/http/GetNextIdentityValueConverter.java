/*
 * Builds the HTTP call that obtains the next identity value for a bucket in a data store and
 * converts the reply into a typed response. fromRequest validates compartmentId, storeName and
 * bucket and targets the bucket's identity segment with a JSON Accept header; the function from
 * fromResponse reads the body as a Long and copies the opc-request-id header. interceptRequest
 * returns the request as given.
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
import com.oracle.pic.kiev.api.requests.GetNextIdentityValueRequest;
import com.oracle.pic.kiev.api.responses.GetNextIdentityValueResponse;

import java.util.List;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetNextIdentityValueConverter {
    private static final Logger LOG = LoggerFactory.getLogger(GetNextIdentityValueConverter.class);
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY = new ResponseConversionFunctionFactory();

    public static GetNextIdentityValueRequest interceptRequest(GetNextIdentityValueRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client,
                                                       GetNextIdentityValueRequest request) {
        // Checks run first, so a null request or a blank compartmentId, storeName or bucket throws
        // before any target is built.
        Validate.notNull(request, "request instance is required");
        Validate.notBlank(request.getCompartmentId(), "compartmentId must not be blank");
        Validate.notBlank(request.getStoreName(), "storeName must not be blank");
        Validate.notBlank(request.getBucket(), "bucket must not be blank");

        // For compartmentId "c1", storeName "s1" and bucket "b1" the segments are 20170601,
        // dataStore, c1, s1, buckets, b1, identity; the three caller values pass through
        // encodePathSegment, the fixed words do not.
        WrappedWebTarget target = client.getBaseTarget().path("/").path("20170601").path("dataStore").path(HttpUtils.encodePathSegment(request.getCompartmentId())).path(HttpUtils.encodePathSegment(request.getStoreName())).path("buckets").path(HttpUtils.encodePathSegment(request.getBucket())).path("identity");

        WrappedInvocationBuilder ib = target.request();
        // Nothing here selects the HTTP method; the caller of the returned builder does.
        ib.accept(MediaType.APPLICATION_JSON);

        return ib;
    }

    public static Function<Response, GetNextIdentityValueResponse> fromResponse() {
        Function<Response, GetNextIdentityValueResponse> transformer = new Function<Response, GetNextIdentityValueResponse>() {
            @Override
            public GetNextIdentityValueResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for GetNextIdentityValueResponse");
                // Typed to Long, as in GetCurrentSequenceValueConverter: the body is a single
                // number, not a model object.
                final Function<Response, WithHeaders<Long>> responseFn = RESPONSE_CONVERSION_FACTORY.create(Long.class);

                final WithHeaders<Long> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();
                GetNextIdentityValueResponse.Builder builder = GetNextIdentityValueResponse.builder();

                // The Long from the body becomes the response value; it is set whether or not the
                // header below exists.
                builder.value(response.getItem());
                {
                    Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                    // Only the first opc-request-id value is kept; without the header opcRequestId
                    // stays unset.
                    if (opcRequestIdHeader.isPresent()) {
                        builder.opcRequestId(
                                HeaderUtils.toValue(
                                        "opc-request-id",
                                        opcRequestIdHeader.get().get(0),
                                        String.class));
                    }
                }
                GetNextIdentityValueResponse responseWrapper = builder.build();


                return responseWrapper;
            }
        };
        return transformer;
    }
}
