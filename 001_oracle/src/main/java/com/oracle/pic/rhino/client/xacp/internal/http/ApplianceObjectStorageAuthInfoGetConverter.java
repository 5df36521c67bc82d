/*
 * Builds the call that lists the appliance's object storage auth entries and turns the JSON array
 * in the reply into an ApplianceObjectStorageAuthInfoGetResponse. fromRequest needs only a
 * non-null request, since the path has no parameters, and it adds the optional caller headers.
 * fromResponse returns a function that reads the body as a list of untyped objects and places it
 * in the response's items. interceptRequest returns the request unchanged. The static logger and
 * factory are shared by every call.
 */
package com.oracle.pic.rhino.client.xacp.internal.http;

import com.google.common.base.Function;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactory;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.pic.rhino.client.xacp.requests.ApplianceObjectStorageAuthInfoGetRequest;
import com.oracle.pic.rhino.client.xacp.responses.ApplianceObjectStorageAuthInfoGetResponse;

import java.util.List;

import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Internal implementation class for converting between model types and requests/responses for
 * service API ApplianceObjectStorageAuthInfoGet.
 */
public class ApplianceObjectStorageAuthInfoGetConverter {

    private static final Logger LOG = LoggerFactory.getLogger(ApplianceObjectStorageAuthInfoGetConverter.class);

    /**
     * One factory for every call; each run of the transformer creates a list-typed conversion
     * function from it.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY = new ResponseConversionFunctionFactory();

    public static ApplianceObjectStorageAuthInfoGetRequest interceptRequest(ApplianceObjectStorageAuthInfoGetRequest request) {
        // Do nothing
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, ApplianceObjectStorageAuthInfoGetRequest request) {
        // The null check is the only validation, because no request field goes into the URL and no
        // field is required.
        Validate.notNull(request, "request instance is required");

        // Every request maps to base/20180301/appliance/objectStorage/authInfo; this is the
        // fingerprint converters' path without the final segment.
        WrappedWebTarget target = client.getBaseTarget()
                .path("/20180301")
                .path("appliance")
                .path("objectStorage")
                .path("authInfo");
        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");

        // Each header is sent only when non-null, so an absent value leaves it out while an empty
        // string is still sent.
        if (request.getXaSerialId() != null) {
            ib.header("xa-serial-id", request.getXaSerialId());
        }
        if (request.getXaAuth() != null) {
            ib.header("xa-auth", request.getXaAuth());
        }

        return ib;
    }

    public static Function<Response, ApplianceObjectStorageAuthInfoGetResponse> fromResponse() {
        Function<Response, ApplianceObjectStorageAuthInfoGetResponse> transformer = new Function<Response, ApplianceObjectStorageAuthInfoGetResponse>() {
            @Override
            public ApplianceObjectStorageAuthInfoGetResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for ApplianceObjectStorageAuthInfoGetResponse");
                // The empty anonymous GenericType subclass keeps the type argument List<Object> at
                // runtime despite erasure, so the body is read as a list. Its elements have no
                // model type here; they are left as generic Objects.
                Function<Response, WithHeaders<List<Object>>> responseFn = RESPONSE_CONVERSION_FACTORY.create(new GenericType<List<Object>>() {});
                WithHeaders<List<Object>> response = responseFn.apply(rawResponse);
                response.getHeaders();
                ApplianceObjectStorageAuthInfoGetResponse.Builder builder = ApplianceObjectStorageAuthInfoGetResponse.builder();
                // The parsed list is the only value passed to the builder; the headers read just
                // above are not set on it.
                builder.items(response.getItem());
                ApplianceObjectStorageAuthInfoGetResponse responseWrapper = builder.build();
                return responseWrapper;
            }
        };
        return transformer;
    }
}
