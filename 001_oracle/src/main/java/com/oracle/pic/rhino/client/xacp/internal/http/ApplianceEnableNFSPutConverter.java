/*
 * Builds the PUT-style call that enables NFS on the appliance and turns the reply into an
 * ApplianceEnableNFSPutResponse. fromRequest requires a forceFlag, targets a fixed path and adds
 * the optional caller headers. fromResponse returns a function that reads a reply with no body.
 * interceptRequest returns its argument as is. The logger and conversion factory are static and
 * shared by every call.
 */
package com.oracle.pic.rhino.client.xacp.internal.http;

import com.google.common.base.Function;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactory;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.pic.rhino.client.xacp.requests.ApplianceEnableNFSPutRequest;
import com.oracle.pic.rhino.client.xacp.responses.ApplianceEnableNFSPutResponse;

import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Internal implementation class for converting between model types and requests/responses for
 * service API ApplianceEnableNFSPut.
 */
public class ApplianceEnableNFSPutConverter {

    private static final Logger LOG = LoggerFactory.getLogger(ApplianceEnableNFSPutConverter.class);

    /**
     * Shared by all calls; a fresh conversion function is created from it each time the
     * transformer runs.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY = new ResponseConversionFunctionFactory();

    public static ApplianceEnableNFSPutRequest interceptRequest(ApplianceEnableNFSPutRequest request) {
        // Do nothing
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, ApplianceEnableNFSPutRequest request) {
        // A null request throws NullPointerException here, and so does a null forceFlag on the
        // next line; both checks come before any target or builder is made.
        Validate.notNull(request, "request instance is required");
        Validate.notNull(request.getForceFlag(), "forceFlag is required");

        // The URL has no path parameters, so every request maps to
        // base/20180301/appliance/enableNFS whatever its field values.
        WrappedWebTarget target = client.getBaseTarget()
                .path("/20180301")
                .path("appliance")
                .path("enableNFS");
        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");

        // Headers are set only for non-null values; an empty string still counts as present and is
        // sent.
        if (request.getXaSerialId() != null) {
            ib.header("xa-serial-id", request.getXaSerialId());
        }
        if (request.getXaAuth() != null) {
            ib.header("xa-auth", request.getXaAuth());
        }

        return ib;
    }

    public static Function<Response, ApplianceEnableNFSPutResponse> fromResponse() {
        Function<Response, ApplianceEnableNFSPutResponse> transformer = new Function<Response, ApplianceEnableNFSPutResponse>() {
            @Override
            public ApplianceEnableNFSPutResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for ApplianceEnableNFSPutResponse");
                // create() with no type yields a Void item, so the reply body is not read and only
                // its headers survive conversion.
                Function<Response, WithHeaders<Void>> responseFn = RESPONSE_CONVERSION_FACTORY.create();
                WithHeaders<Void> response = responseFn.apply(rawResponse);
                response.getHeaders();
                // The builder gets no values from the reply, so the built response holds nothing
                // taken from it.
                ApplianceEnableNFSPutResponse.Builder builder = ApplianceEnableNFSPutResponse.builder();
                ApplianceEnableNFSPutResponse responseWrapper = builder.build();
                return responseWrapper;
            }
        };
        return transformer;
    }
}
