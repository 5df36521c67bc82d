/*
 * Builds the HTTP call that sets the appliance's object storage upload configuration, and turns
 * the reply into a response object. A caller passes the request through interceptRequest and then
 * fromRequest, which checks required fields and returns an invocation builder aimed at the
 * versioned appliance path with optional auth headers. The function returned by fromResponse is
 * then applied to the raw reply. The class keeps no per-call state; its only shared members are a
 * logger and one conversion factory.
 */
package com.oracle.pic.rhino.client.xacp.internal.http;

import com.google.common.base.Function;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactory;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.pic.rhino.client.xacp.requests.SetObjectStorageUploadConfigRequest;
import com.oracle.pic.rhino.client.xacp.responses.SetObjectStorageUploadConfigResponse;

import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetObjectStorageUploadConfigConverter {

    private static final Logger LOG = LoggerFactory.getLogger(SetObjectStorageUploadConfigConverter.class);

    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY = new ResponseConversionFunctionFactory();

    /**
     * Hands the request back unchanged, giving every request a single interception point before
     * fromRequest.
     */
    public static SetObjectStorageUploadConfigRequest interceptRequest(SetObjectStorageUploadConfigRequest request) {

        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client,
                                                       SetObjectStorageUploadConfigRequest request) {
        // Validate.notNull throws NullPointerException with the given message, so a null request
        // or a null upload config stops the call before any target is built.
        Validate.notNull(request, "request instance is required");
        Validate.notNull(request.getUploadConfig(), "uploadConfig is required");



        // The segments are appended in order, so the target resolves to
        // base/20180301/appliance/objectStorageUploadConfig.
        WrappedWebTarget target = client.getBaseTarget().path("/20180301").path("appliance").path("objectStorageUploadConfig");


        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");

        // Each header is added only when its value is non-null, so an unset serial id or auth
        // value sends no header at all rather than an empty one.
        if (request.getXaSerialId() != null) {
            ib.header("xa-serial-id", request.getXaSerialId());
        }

        if (request.getXaAuth() != null) {
            ib.header("xa-auth", request.getXaAuth());
        }


        return ib;
    }


    /**
     * Each call builds a fresh function. When applied, it converts the raw reply through a factory
     * function typed to a Void item and returns a response built with no fields set.
     */
    public static Function<Response, SetObjectStorageUploadConfigResponse> fromResponse() {
        Function<Response, SetObjectStorageUploadConfigResponse> transformer =
                new Function<Response, SetObjectStorageUploadConfigResponse>() {
                    @Override
                    public SetObjectStorageUploadConfigResponse apply(final Response rawResponse) {
                        LOG.trace("Transform function invoked for SetObjectStorageUploadConfigResponse");

                        Function<Response, WithHeaders<Void>> responseFn =
                                SetObjectStorageUploadConfigConverter.RESPONSE_CONVERSION_FACTORY.create();
                        final WithHeaders<Void> response = responseFn.apply(rawResponse);
                        response.getHeaders();


                        final SetObjectStorageUploadConfigResponse.Builder builder = SetObjectStorageUploadConfigResponse.builder();


                        final SetObjectStorageUploadConfigResponse responseWrapper = builder.build();
                        return responseWrapper;
                    }
                };
        return transformer;
    }
}
