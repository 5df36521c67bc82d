/*
 * Builds the call that enables the object service on the appliance and turns the reply into an
 * ApplianceEnableObjectServicePutResponse. fromRequest demands a forceFlag, targets one fixed path
 * and adds the caller headers that are present. fromResponse returns a function that reads a reply
 * with no body and builds a response with no fields set from it. interceptRequest returns the
 * request unchanged. Both static fields are shared by every call.
 */
package com.oracle.pic.rhino.client.xacp.internal.http;

import com.google.common.base.Function;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactory;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.pic.rhino.client.xacp.requests.ApplianceEnableObjectServicePutRequest;
import com.oracle.pic.rhino.client.xacp.responses.ApplianceEnableObjectServicePutResponse;

import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Internal implementation class for converting between model types and requests/responses for
 * service API ApplianceEnableObjectServicePut.
 */
public class ApplianceEnableObjectServicePutConverter {

    private static final Logger LOG = LoggerFactory.getLogger(ApplianceEnableObjectServicePutConverter.class);

    /**
     * One factory for all calls; each run of the transformer asks it for a new conversion
     * function.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY = new ResponseConversionFunctionFactory();

    public static ApplianceEnableObjectServicePutRequest interceptRequest(ApplianceEnableObjectServicePutRequest request) {
        // Do nothing
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, ApplianceEnableObjectServicePutRequest request) {
        // Validation runs first: a null request, or a request whose forceFlag is null, throws
        // NullPointerException before the target is built, so no builder is returned for it.
        Validate.notNull(request, "request instance is required");
        Validate.notNull(request.getForceFlag(), "forceFlag is required");

        // No part of the URL comes from the request, so it is always
        // base/20180301/appliance/enableObjectService.
        WrappedWebTarget target = client.getBaseTarget()
                .path("/20180301")
                .path("appliance")
                .path("enableObjectService");
        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");

        // A header is written only when its value is non-null; a null value leaves it off, while
        // an empty string is still sent.
        if (request.getXaSerialId() != null) {
            ib.header("xa-serial-id", request.getXaSerialId());
        }
        if (request.getXaAuth() != null) {
            ib.header("xa-auth", request.getXaAuth());
        }

        return ib;
    }

    public static Function<Response, ApplianceEnableObjectServicePutResponse> fromResponse() {
        Function<Response, ApplianceEnableObjectServicePutResponse> transformer = new Function<Response, ApplianceEnableObjectServicePutResponse>() {
            @Override
            public ApplianceEnableObjectServicePutResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for ApplianceEnableObjectServicePutResponse");
                // With no type argument the conversion function has a Void item, so the reply body
                // is ignored and only headers are extracted.
                Function<Response, WithHeaders<Void>> responseFn = RESPONSE_CONVERSION_FACTORY.create();
                WithHeaders<Void> response = responseFn.apply(rawResponse);
                response.getHeaders();
                // Nothing from the converted reply is passed to the builder, so the built response
                // carries no data from it.
                ApplianceEnableObjectServicePutResponse.Builder builder = ApplianceEnableObjectServicePutResponse.builder();
                ApplianceEnableObjectServicePutResponse responseWrapper = builder.build();
                return responseWrapper;
            }
        };
        return transformer;
    }
}
