/*
 * Prepares the HTTP call that scans values in one bucket of a data store under the 20190208 path,
 * and turns the reply into a ScanValues20190208Response. A caller first passes its request through
 * interceptRequest. fromRequest then checks the request and returns an invocation builder aimed at
 * the scanValues path. The function returned by fromResponse maps the raw JAX-RS Response to the
 * typed result plus its request id. The logger and conversion factory are static and shared by
 * every call, and the class holds no other state.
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
import com.oracle.pic.kiev.api.requests.ScanValues20190208Request;
import com.oracle.pic.kiev.api.responses.ScanValues20190208Response;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;

public class ScanValues20190208Converter {
    /**
     * Used only for the trace line written each time a reply is transformed.
     */
    private static final Logger LOG =
                                  org.slf4j.LoggerFactory.getLogger(ScanValues20190208Converter.class);

    /**
     * One factory serves every transform in this class; the function built by fromResponse asks it
     * for a fresh converter on each apply.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
                               new ResponseConversionFunctionFactory();

/**
 * Identity hook: it hands back the same request object unchanged, so nothing is altered before
 * fromRequest reads it.
 */
public static ScanValues20190208Request interceptRequest(ScanValues20190208Request request) {
    return request;
}

public static WrappedInvocationBuilder fromRequest(RestClient client,
                                                   ScanValues20190208Request request) {

    // Commons Lang checks run before any URL work. A null request or null scanRequest throws
    // NullPointerException. A null compartmentId, storeName or bucket also throws
    // NullPointerException, and an empty or whitespace-only one throws IllegalArgumentException,
    // so no target is built from a partial request.
    Validate.notNull(request, "request instance is required");
    Validate.notBlank(request.getCompartmentId(), "compartmentId must not be blank");
    Validate.notBlank(request.getStoreName(), "storeName must not be blank");
    Validate.notBlank(request.getBucket(), "bucket must not be blank");
    Validate.notNull(request.getScanRequest(), "scanRequest is required");

    // Segments are appended in this order onto the client's base target. For example,
    // compartmentId "c1", storeName "s1" and bucket "b1" give
    // base/20190208/dataStore/c1/s1/buckets/b1/scanValues. Only the three caller values go through
    // encodePathSegment; the other segments are fixed literals.
    WrappedWebTarget target = client.getBaseTarget();
    target = target.path("/");
    target = target.path("20190208");
    target = target.path("dataStore");
    target = target.path(HttpUtils.encodePathSegment(request.getCompartmentId()));
    target = target.path(HttpUtils.encodePathSegment(request.getStoreName()));
    target = target.path("buckets");
    target = target.path(HttpUtils.encodePathSegment(request.getBucket()));
    target = target.path("scanValues");

    // Only a JSON Accept header is set on the builder before it is returned.
    WrappedInvocationBuilder ib = target.request();
    ib.accept("application/json");
    return ib;
}

public static Function<Response, ScanValues20190208Response> fromResponse() {

    Function<Response, ScanValues20190208Response> transformer =
        new Function<Response, ScanValues20190208Response>() {
            @Override
            public ScanValues20190208Response apply(Response rawResponse) {
                LOG.trace("Transform function invoked for ScanValues20190208Response");
                // The converter is typed to ScanResult20190208 and yields the decoded body
                // together with the reply headers, which are read separately below.
                Function<Response, WithHeaders<com.oracle.pic.kiev.api.model.ScanResult20190208>>
                    responseFn = RESPONSE_CONVERSION_FACTORY
                                         .create(com.oracle.pic.kiev.api.model.ScanResult20190208.class);
                WithHeaders<com.oracle.pic.kiev.api.model.ScanResult20190208> response =
                    responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();

                ScanValues20190208Response.Builder builder =
                    ScanValues20190208Response.builder();
                    builder.scanResult20190208(response.getItem());
                Optional<List<String>> opcRequestIdHeader =
                    HeaderUtils.get(headers, "opc-request-id");
                // If opc-request-id is present, only its first value is taken and converted to
                // String. If the header is absent, opcRequestId is never set on the builder.
                if (opcRequestIdHeader.isPresent()) {
                    builder.opcRequestId(HeaderUtils.toValue("opc-request-id",
                                                             opcRequestIdHeader.get().get(0),
                                                             String.class));
                }
                ScanValues20190208Response responseWrapper = builder.build();
                return responseWrapper;
            }
        };
    return transformer;
}

}
