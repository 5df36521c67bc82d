/*
 * Prepares the HTTP call for the appliance finalize operation and converts its reply into a
 * response with no fields set. fromRequest checks only that the request exists, points the
 * client's base target at the version segment and appliance/finalize, asks for JSON and copies any
 * non-null xa-serial-id and xa-auth values into headers. fromResponse yields a function for the
 * caller to run on the raw Response afterwards. interceptRequest passes the request through
 * untouched. Logger and conversion factory are static and shared.
 */
package com.oracle.pic.rhino.client.xacp.internal.http;

import com.google.common.base.Function;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactory;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.pic.rhino.client.xacp.requests.FinalizeApplianceRequest;
import com.oracle.pic.rhino.client.xacp.responses.FinalizeApplianceResponse;

import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FinalizeApplianceConverter {

    private static final Logger LOG = LoggerFactory.getLogger(FinalizeApplianceConverter.class);

    /**
     * Shared by every run of the function that fromResponse returns; each run creates a new
     * conversion function from it.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * No change is made; the same request is returned.
     */
    public static FinalizeApplianceRequest interceptRequest(FinalizeApplianceRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(
            RestClient client, FinalizeApplianceRequest request) {
        // Only the request itself is required; every field may be null, in which case the matching
        // header is skipped.
        Validate.notNull(request, "request instance is required");
        WrappedWebTarget target = client.getBaseTarget();
        target = target.path("/20180301");

        // Final path: the base, then 20180301/appliance/finalize; segments follow the order of the
        // path calls.
        target = target.path("appliance").path("finalize");

        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        // A null serial id or auth value omits that header entirely.
        if (request.getXaSerialId() != null) {
            ib.header("xa-serial-id", request.getXaSerialId());
        }

        if (request.getXaAuth() != null) {
            ib.header("xa-auth", request.getXaAuth());
        }

        return ib;
    }

    public static Function<Response, FinalizeApplianceResponse> fromResponse() {
        final Function<Response, FinalizeApplianceResponse> transformer =
                new Function<Response, FinalizeApplianceResponse>() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public FinalizeApplianceResponse apply(Response rawResponse) {
                        LOG.trace(
                                "Transform function invoked for FinalizeApplianceResponse");
                        // Built with no item type, so nothing from the body is kept, and the
                        // builder gets no values before build.
                        Function<Response, WithHeaders<Void>>
                                responseFn =
                                RESPONSE_CONVERSION_FACTORY
                                        .create();
                        WithHeaders<Void> response = responseFn.apply(rawResponse);
                        response.getHeaders();

                        FinalizeApplianceResponse.Builder builder =
                                FinalizeApplianceResponse
                                        .builder();

                        FinalizeApplianceResponse
                                responseWrapper =
                                builder
                                        .build();

                        return responseWrapper;
                    }
                };
        return transformer;
    }
}
