/*
 * Prepares the HTTP call that scans values in one bucket of a data store under the 20170601 path,
 * and maps the reply to a ScanValuesResponse holding a ScanResult. The usual sequence is
 * interceptRequest, then fromRequest to validate and aim an invocation builder, then the function
 * from fromResponse to decode what comes back. Both static fields are shared by all calls; nothing
 * else is kept between calls.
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
import com.oracle.pic.kiev.api.requests.ScanValuesRequest;
import com.oracle.pic.kiev.api.responses.ScanValuesResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;

public class ScanValuesConverter {
    /**
     * Written to only at trace level, once for each reply passed through the transform function.
     */
    private static final Logger LOG =
                                  org.slf4j.LoggerFactory.getLogger(ScanValuesConverter.class);

    /**
     * A single shared factory; each apply of the fromResponse function creates its converter from
     * it anew.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
                               new ResponseConversionFunctionFactory();

/**
 * Returns its argument as is, so a null request passes through and is rejected later by
 * fromRequest.
 */
public static ScanValuesRequest interceptRequest(ScanValuesRequest request) {
    return request;
}

public static WrappedInvocationBuilder fromRequest(RestClient client,
                                                   ScanValuesRequest request) {

    // Validation precedes path building. A null request or scanRequest throws
    // NullPointerException. Each of compartmentId, storeName and bucket throws
    // NullPointerException when null and IllegalArgumentException when empty or only whitespace.
    Validate.notNull(request, "request instance is required");
    Validate.notBlank(request.getCompartmentId(), "compartmentId must not be blank");
    Validate.notBlank(request.getStoreName(), "storeName must not be blank");
    Validate.notBlank(request.getBucket(), "bucket must not be blank");
    Validate.notNull(request.getScanRequest(), "scanRequest is required");

    // Path assembly order matters here, because the version comes first and "dataStore" precedes
    // the compartment. For example, compartmentId "c1", storeName "s1" and bucket "b1" give
    // base/20170601/dataStore/c1/s1/buckets/b1/scanValues, with each caller value encoded by
    // encodePathSegment.
    WrappedWebTarget target = client.getBaseTarget();
    target = target.path("/");
    target = target.path("20170601");
    target = target.path("dataStore");
    target = target.path(HttpUtils.encodePathSegment(request.getCompartmentId()));
    target = target.path(HttpUtils.encodePathSegment(request.getStoreName()));
    target = target.path("buckets");
    target = target.path(HttpUtils.encodePathSegment(request.getBucket()));
    target = target.path("scanValues");

    // The builder is returned with a JSON Accept header and no other settings added here.
    WrappedInvocationBuilder ib = target.request();
    ib.accept("application/json");
    return ib;
}

public static Function<Response, ScanValuesResponse> fromResponse() {

    Function<Response, ScanValuesResponse> transformer =
        new Function<Response, ScanValuesResponse>() {
            @Override
            public ScanValuesResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for ScanValuesResponse");
                // This creates a converter typed to ScanResult, whose result carries the decoded
                // item and the reply's header map.
                Function<Response, WithHeaders<com.oracle.pic.kiev.api.model.ScanResult>>
                    responseFn = RESPONSE_CONVERSION_FACTORY
                                         .create(com.oracle.pic.kiev.api.model.ScanResult.class);
                WithHeaders<com.oracle.pic.kiev.api.model.ScanResult> response =
                    responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();

                ScanValuesResponse.Builder builder =
                    ScanValuesResponse.builder();
                    builder.scanResult(response.getItem());
                Optional<List<String>> opcRequestIdHeader =
                    HeaderUtils.get(headers, "opc-request-id");
                // Only the first opc-request-id value is kept, converted to String. When the
                // header is missing, the builder's opcRequestId field is simply left unset.
                if (opcRequestIdHeader.isPresent()) {
                    builder.opcRequestId(HeaderUtils.toValue("opc-request-id",
                                                             opcRequestIdHeader.get().get(0),
                                                             String.class));
                }
                ScanValuesResponse responseWrapper = builder.build();
                return responseWrapper;
            }
        };
    return transformer;
}

}
