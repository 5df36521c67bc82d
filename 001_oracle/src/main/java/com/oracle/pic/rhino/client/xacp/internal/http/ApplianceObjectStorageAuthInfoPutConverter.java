/*
 * Builds the call that stores signing details for object storage auth and turns the reply into an
 * ApplianceObjectStorageAuthInfoPutResponse. fromRequest requires signingDetails, targets a fixed
 * path and adds the optional caller headers. fromResponse returns a function that reads a reply
 * with no body. interceptRequest hands back the request as is. The logger and conversion factory
 * are static and shared by every call.
 */
package com.oracle.pic.rhino.client.xacp.internal.http;

import com.google.common.base.Function;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactory;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.pic.rhino.client.xacp.requests.ApplianceObjectStorageAuthInfoPutRequest;
import com.oracle.pic.rhino.client.xacp.responses.ApplianceObjectStorageAuthInfoPutResponse;

import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Internal implementation class for converting between model types and requests/responses for
 * service API ApplianceObjectStorageAuthInfoPut.
 */
public class ApplianceObjectStorageAuthInfoPutConverter {

    private static final Logger LOG = LoggerFactory.getLogger(ApplianceObjectStorageAuthInfoPutConverter.class);

    /**
     * Shared by all calls; the transformer creates a fresh conversion function from it on every
     * run.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY = new ResponseConversionFunctionFactory();

    public static ApplianceObjectStorageAuthInfoPutRequest interceptRequest(ApplianceObjectStorageAuthInfoPutRequest request) {
        // Do nothing
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, ApplianceObjectStorageAuthInfoPutRequest request) {
        // A null request, or one whose signingDetails is null, throws NullPointerException here,
        // before any target or builder is made.
        Validate.notNull(request, "request instance is required");
        Validate.notNull(request.getSigningDetails(), "signingDetails is required");

        // The URL takes nothing from the request, so every call maps to
        // base/20180301/appliance/objectStorage/authInfo, the same path the list converter builds.
        WrappedWebTarget target = client.getBaseTarget()
                .path("/20180301")
                .path("appliance")
                .path("objectStorage")
                .path("authInfo");
        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");

        // Headers are set only for non-null values; an empty string is still present and is sent.
        if (request.getXaSerialId() != null) {
            ib.header("xa-serial-id", request.getXaSerialId());
        }
        if (request.getXaAuth() != null) {
            ib.header("xa-auth", request.getXaAuth());
        }

        return ib;
    }

    public static Function<Response, ApplianceObjectStorageAuthInfoPutResponse> fromResponse() {
        Function<Response, ApplianceObjectStorageAuthInfoPutResponse> transformer = new Function<Response, ApplianceObjectStorageAuthInfoPutResponse>() {
            @Override
            public ApplianceObjectStorageAuthInfoPutResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for ApplianceObjectStorageAuthInfoPutResponse");
                // create() with no type gives a Void item, so the reply body is not read and only
                // headers are kept.
                Function<Response, WithHeaders<Void>> responseFn = RESPONSE_CONVERSION_FACTORY.create();
                WithHeaders<Void> response = responseFn.apply(rawResponse);
                response.getHeaders();
                // No value from the converted reply reaches the builder, so the built response
                // carries nothing taken from it.
                ApplianceObjectStorageAuthInfoPutResponse.Builder builder = ApplianceObjectStorageAuthInfoPutResponse.builder();
                ApplianceObjectStorageAuthInfoPutResponse responseWrapper = builder.build();
                return responseWrapper;
            }
        };
        return transformer;
    }
}
