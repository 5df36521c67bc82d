/*
 * Builds the HTTP call for the appliance finalizeTerminal operation and turns the reply into a
 * response with only default fields. The flow matches the other appliance converters.
 * interceptRequest returns the request as is. fromRequest validates it and aims the client's base
 * target at 20180301/appliance/finalizeTerminal, with a JSON accept type and optional xa-serial-id
 * and xa-auth headers. The caller applies the function from fromResponse to the raw Response. All
 * calls share the static logger and factory.
 */
package com.oracle.pic.rhino.client.xacp.internal.http;

import com.google.common.base.Function;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactory;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.pic.rhino.client.xacp.requests.FinalizeApplianceTerminalRequest;
import com.oracle.pic.rhino.client.xacp.responses.FinalizeApplianceTerminalResponse;

import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FinalizeApplianceTerminalConverter {

    private static final Logger LOG =
            LoggerFactory.getLogger(FinalizeApplianceTerminalConverter.class);

    /**
     * One conversion factory for the class; each run of the transformer asks it for a new
     * conversion function.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * Identity step: the argument is returned unchanged.
     */
    public static FinalizeApplianceTerminalRequest interceptRequest(
            FinalizeApplianceTerminalRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(
            RestClient client, FinalizeApplianceTerminalRequest request) {
        // Throws NullPointerException for a null request; no other field is required.
        Validate.notNull(request, "request instance is required");
        WrappedWebTarget target = client.getBaseTarget();
        target = target.path("/20180301");

        // The segment differs from plain finalize only by name, so the path is the base followed
        // by 20180301/appliance/finalizeTerminal.
        target = target.path("appliance").path("finalizeTerminal");

        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        // Both headers are conditional: sent when non-null, left out otherwise.
        if (request.getXaSerialId() != null) {
            ib.header("xa-serial-id", request.getXaSerialId());
        }

        if (request.getXaAuth() != null) {
            ib.header("xa-auth", request.getXaAuth());
        }

        return ib;
    }

    public static Function<Response, FinalizeApplianceTerminalResponse>
            fromResponse() {
        final Function<Response, FinalizeApplianceTerminalResponse>
                transformer =
                new Function<Response, FinalizeApplianceTerminalResponse>() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public FinalizeApplianceTerminalResponse apply(
                            Response rawResponse) {
                        LOG.trace(
                                "Transform function invoked for FinalizeApplianceTerminalResponse");
                        // The reply body is not mapped into the response, since create() is given
                        // no item type and nothing is set on the builder.
                        Function<Response, WithHeaders<Void>>
                                responseFn =
                                RESPONSE_CONVERSION_FACTORY
                                        .create();
                        WithHeaders<Void> response = responseFn.apply(rawResponse);
                        response.getHeaders();

                        FinalizeApplianceTerminalResponse.Builder builder =
                                FinalizeApplianceTerminalResponse
                                        .builder();

                        FinalizeApplianceTerminalResponse
                                responseWrapper =
                                builder
                                        .build();

                        return responseWrapper;
                    }
                };
        return transformer;
    }
}
