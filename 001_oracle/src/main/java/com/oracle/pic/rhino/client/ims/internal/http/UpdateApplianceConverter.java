/*
 * Builds the request addressed to an appliance by serial under /v1/appliance, checking that update
 * details are present, and turns the reply into a response holding the parsed Appliance.
 * interceptRequest returns the request unchanged, fromRequest validates it and returns a JSON
 * invocation builder, and the function from fromResponse parses the reply body. Calls share only
 * the static logger and the static conversion factory.
 */
package com.oracle.pic.rhino.client.ims.internal.http;

import com.google.common.base.Function;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactory;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.pic.rhino.client.ims.model.Appliance;
import com.oracle.pic.rhino.client.ims.requests.UpdateApplianceRequest;
import com.oracle.pic.rhino.client.ims.responses.UpdateApplianceResponse;

import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateApplianceConverter {

    private static final Logger LOG = LoggerFactory.getLogger(UpdateApplianceConverter.class);

    /**
     * Shared by every transform this class builds; each apply call obtains a new Appliance-bound
     * converter from it.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * Identity hook: hands back the request as passed in.
     */
    public static UpdateApplianceRequest interceptRequest(UpdateApplianceRequest request) {

        return request;

    }

    public static WrappedInvocationBuilder fromRequest(
            RestClient client, UpdateApplianceRequest request) {
        // Checks run in order, so a null request fails first with NullPointerException, then a
        // null or blank serial (IllegalArgumentException when blank), then null update details,
        // each with its own message.
        Validate.notNull(request, "request instance is required");
        Validate.notBlank(request.getSerial(), "serial must not be blank");
        Validate.notNull(request.getUpdateApplianceDetails(), "updateApplianceDetails is required");
        // Serial "S1" yields base/v1/appliance/S1, the same path as the lookup by serial; the
        // serial is encoded as one path segment.
        WrappedWebTarget target = client.getBaseTarget()
                .path("/v1")
                .path("appliance")
                                                                .path(com.oracle.bmc.util.internal.HttpUtils
                                                                                .encodePathSegment(request.getSerial()));
        WrappedInvocationBuilder ib = target.request();
        // Asks for JSON only; the method and body are left to whoever sends the returned builder.
        ib.accept("application/json");
        return ib;
    }

    /**
     * Each call returns a new function; applying it parses the body into an Appliance and wraps
     * it, with no header-derived fields set.
     */
    public static Function<Response, UpdateApplianceResponse> fromResponse() {
        Function<Response, UpdateApplianceResponse> transformer =
                new Function<Response, UpdateApplianceResponse>() {
                    @Override
                    public UpdateApplianceResponse apply(Response rawResponse) {
                        LOG.trace("Transform function invoked for " +
                                "UpdateApplianceResponse");
                        Function<Response, WithHeaders<Appliance>> responseFn =
                                RESPONSE_CONVERSION_FACTORY
                                        .create(Appliance.class);

                        WithHeaders<Appliance> response = responseFn
                                .apply(rawResponse);
                        response.getHeaders();
                        UpdateApplianceResponse.Builder builder =
                                UpdateApplianceResponse
                                        .builder();
                        builder.appliance(response.getItem());
                        UpdateApplianceResponse responseWrapper =
                                builder.build();
                        return responseWrapper;
                    }
                };
        return transformer;

    }

}
