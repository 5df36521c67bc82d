/*
 * Maps a request that names an appliance by serial onto a JSON request builder for the v1
 * appliance path, and maps the raw HTTP reply back into a response object holding the parsed
 * Appliance. A caller first passes the request through interceptRequest, then hands it with a
 * RestClient to fromRequest to get the builder, and finally applies the function from fromResponse
 * to the reply. The only state shared between these calls is the static logger and the static
 * conversion factory.
 */
package com.oracle.pic.rhino.client.ims.internal.http;

import com.google.common.base.Function;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactory;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.pic.rhino.client.ims.model.Appliance;
import com.oracle.pic.rhino.client.ims.requests.GetApplianceBySerialRequest;
import com.oracle.pic.rhino.client.ims.responses.GetApplianceBySerialResponse;

import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetApplianceBySerialConverter {

    private static final Logger LOG = LoggerFactory.getLogger(GetApplianceBySerialConverter.class);

    /**
     * One factory is shared by every transform this class builds; each apply call asks it for a
     * fresh converter bound to Appliance.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * Hook run before the request is built; it returns the same instance unchanged, so it adds no
     * copying, defaults or checks.
     */
    public static GetApplianceBySerialRequest interceptRequest(GetApplianceBySerialRequest request) {

        return request;

    }

    public static WrappedInvocationBuilder fromRequest(
            RestClient client, GetApplianceBySerialRequest request) {
        // Commons Lang throws NullPointerException for a null request or serial and
        // IllegalArgumentException for an empty or whitespace-only serial, so a bad request fails
        // before any target is built.
        Validate.notNull(request, "request instance is required");
        Validate.notBlank(request.getSerial(), "serial must not be blank");
        // For serial "S1" the target becomes the client's base target plus /v1/appliance/S1; the
        // serial goes through encodePathSegment and is appended as a single segment.
        WrappedWebTarget target = client.getBaseTarget()
                .path("/v1")
                .path("appliance")
                                                                .path(com.oracle.bmc.util.internal.HttpUtils
                                                                                .encodePathSegment(request.getSerial()));
        WrappedInvocationBuilder ib = target.request();
        // Only a JSON reply is asked for; no method or body is set here, so the caller picks them
        // when it sends the returned builder.
        ib.accept("application/json");
        return ib;
    }

    /**
     * Returns a new function on each call; when applied, it parses the reply body into an
     * Appliance and wraps it with the response builder, setting no header-derived fields.
     */
    public static Function<Response, GetApplianceBySerialResponse> fromResponse() {
        Function<Response, GetApplianceBySerialResponse> transformer =
                new Function<Response, GetApplianceBySerialResponse>() {
                    @Override
                    public GetApplianceBySerialResponse apply(Response rawResponse) {
                        LOG.trace("Transform function invoked for " +
                                "GetApplianceBySerialResponse");
                        Function<Response, WithHeaders<Appliance>> responseFn =
                                RESPONSE_CONVERSION_FACTORY
                                        .create(Appliance.class);

                        WithHeaders<Appliance> response = responseFn
                                .apply(rawResponse);
                        response.getHeaders();
                        GetApplianceBySerialResponse.Builder builder =
                                GetApplianceBySerialResponse
                                        .builder();
                        builder.appliance(response.getItem());
                        GetApplianceBySerialResponse responseWrapper =
                                builder.build();
                        return responseWrapper;
                    }
                };
        return transformer;

    }

}
