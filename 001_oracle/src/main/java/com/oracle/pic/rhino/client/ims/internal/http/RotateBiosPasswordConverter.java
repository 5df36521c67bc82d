/*
 * Builds the request addressed to the biosPassword sub-path of an appliance given by serial, and
 * turns the reply into a response holding the parsed Appliance. interceptRequest passes the
 * request through unchanged, fromRequest validates it and returns a JSON invocation builder, and
 * the function from fromResponse parses the reply body. The calls share only the static logger and
 * the static conversion factory.
 */
package com.oracle.pic.rhino.client.ims.internal.http;

import com.google.common.base.Function;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactory;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.pic.rhino.client.ims.model.Appliance;
import com.oracle.pic.rhino.client.ims.requests.RotateBiosPasswordRequest;
import com.oracle.pic.rhino.client.ims.responses.RotateBiosPasswordResponse;

import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RotateBiosPasswordConverter {

    private static final Logger LOG = LoggerFactory.getLogger(RotateBiosPasswordConverter.class);

    /**
     * Shared by every transform built here; each apply call asks it for a fresh converter bound to
     * Appliance.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * Identity hook run before building; the request comes back unchanged.
     */
    public static RotateBiosPasswordRequest interceptRequest(RotateBiosPasswordRequest request) {

        return request;

    }

    public static WrappedInvocationBuilder fromRequest(
            RestClient client, RotateBiosPasswordRequest request) {
        // Commons Lang throws NullPointerException for a null request or serial and
        // IllegalArgumentException for an empty or whitespace-only serial.
        Validate.notNull(request, "request instance is required");
        Validate.notBlank(request.getSerial(), "serial must not be blank");
        // Segments are added in order, so serial "S1" gives base/v1/appliance/S1/biosPassword;
        // moving biosPassword before the serial would address a different path. The serial is
        // encoded as a single segment.
        WrappedWebTarget target = client.getBaseTarget()
                .path("/v1")
                .path("appliance")
                                                                .path(com.oracle.bmc.util.internal.HttpUtils
                                                                                .encodePathSegment(request.getSerial()))
                .path("biosPassword");
        WrappedInvocationBuilder ib = target.request();
        // Only JSON is accepted; no method or body is set, so the caller chooses them when sending
        // the builder.
        ib.accept("application/json");
        return ib;
    }

    /**
     * Returns a new function on each call; applying it parses the body into an Appliance and wraps
     * it, with no header-derived fields set.
     */
    public static Function<Response, RotateBiosPasswordResponse> fromResponse() {
        Function<Response, RotateBiosPasswordResponse> transformer =
                new Function<Response, RotateBiosPasswordResponse>() {
                    @Override
                    public RotateBiosPasswordResponse apply(Response rawResponse) {
                        LOG.trace("Transform function invoked for " +
                                "RotateBiosPasswordResponse");
                        Function<Response, WithHeaders<Appliance>> responseFn =
                                RESPONSE_CONVERSION_FACTORY
                                        .create(Appliance.class);

                        WithHeaders<Appliance> response = responseFn
                                .apply(rawResponse);
                        response.getHeaders();
                        RotateBiosPasswordResponse.Builder builder =
                                RotateBiosPasswordResponse
                                        .builder();
                        builder.appliance(response.getItem());
                        RotateBiosPasswordResponse responseWrapper =
                                builder.build();
                        return responseWrapper;
                    }
                };
        return transformer;

    }

}
