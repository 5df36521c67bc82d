/*
 * Builds the request addressed to the unassignAppliance path for an appliance given by label, and
 * turns the reply into a response holding the parsed Appliance. interceptRequest returns the
 * request as given, fromRequest validates it and returns a JSON invocation builder, and the
 * function from fromResponse parses the reply. The calls share only the static logger and the
 * static conversion factory.
 */
package com.oracle.pic.rhino.client.ims.internal.http;

import com.google.common.base.Function;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactory;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.pic.rhino.client.ims.model.Appliance;
import com.oracle.pic.rhino.client.ims.requests.UnassignApplianceRequest;
import com.oracle.pic.rhino.client.ims.responses.UnassignApplianceResponse;

import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnassignApplianceConverter {

    private static final Logger LOG = LoggerFactory.getLogger(UnassignApplianceConverter.class);

    /**
     * One factory for all transforms here; each apply call creates a converter bound to Appliance
     * from it.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * Returns the same request instance, unchanged and unchecked.
     */
    public static UnassignApplianceRequest interceptRequest(UnassignApplianceRequest request) {

        return request;

    }

    public static WrappedInvocationBuilder fromRequest(
            RestClient client, UnassignApplianceRequest request) {
        // A null request or label raises NullPointerException, and an empty or whitespace-only
        // label raises IllegalArgumentException, before any target is built.
        Validate.notNull(request, "request instance is required");
        Validate.notBlank(request.getApplianceLabel(), "applianceLabel must not be blank");
        // Unlike the serial-keyed appliance paths, the fixed unassignAppliance segment comes
        // before the key: label "L1" gives base/v1/appliance/unassignAppliance/L1, with the label
        // encoded as one segment.
        WrappedWebTarget target = client.getBaseTarget()
                .path("/v1")
                .path("appliance")
                .path("unassignAppliance")
                                                                .path(com.oracle.bmc.util.internal.HttpUtils
                                                                                .encodePathSegment(request
                                                                                                                .getApplianceLabel()));
        WrappedInvocationBuilder ib = target.request();
        // Asks for JSON only; the HTTP method is chosen when the caller sends the returned
        // builder.
        ib.accept("application/json");
        return ib;
    }

    /**
     * Each call returns a new function; applying it parses the body into an Appliance and wraps
     * it, leaving header-derived fields unset.
     */
    public static Function<Response, UnassignApplianceResponse> fromResponse() {
        Function<Response, UnassignApplianceResponse> transformer =
                new Function<Response, UnassignApplianceResponse>() {
                    @Override
                    public UnassignApplianceResponse apply(Response rawResponse) {
                        LOG.trace("Transform function invoked for " +
                                "UnassignApplianceResponse");
                        Function<Response, WithHeaders<Appliance>> responseFn =
                                RESPONSE_CONVERSION_FACTORY
                                        .create(Appliance.class);

                        WithHeaders<Appliance> response = responseFn
                                .apply(rawResponse);
                        response.getHeaders();
                        UnassignApplianceResponse.Builder builder =
                                UnassignApplianceResponse
                                        .builder();
                        builder.appliance(response.getItem());
                        UnassignApplianceResponse responseWrapper =
                                builder.build();
                        return responseWrapper;
                    }
                };
        return transformer;

    }

}
