/*
 * Builds the call that deletes one object storage auth entry chosen by its fingerprint, and turns
 * the reply into an ApplianceObjectStorageAuthInfoFingerprintDeleteResponse. fromRequest checks
 * the fingerprint, appends it as the last path segment and adds the optional caller headers.
 * fromResponse returns a function that reads a reply with no body. interceptRequest returns the
 * request untouched. The logger and conversion factory are static and shared.
 */
package com.oracle.pic.rhino.client.xacp.internal.http;

import com.google.common.base.Function;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactory;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.bmc.util.internal.HttpUtils;
import com.oracle.pic.rhino.client.xacp.requests.ApplianceObjectStorageAuthInfoFingerprintDeleteRequest;
import com.oracle.pic.rhino.client.xacp.responses.ApplianceObjectStorageAuthInfoFingerprintDeleteResponse;

import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Internal implementation class for converting between model types and requests/responses for
 * service API ApplianceObjectStorageAuthInfoFingerprintDelete.
 */
public class ApplianceObjectStorageAuthInfoFingerprintDeleteConverter {

    private static final Logger LOG = LoggerFactory.getLogger(ApplianceObjectStorageAuthInfoFingerprintDeleteConverter.class);

    /**
     * Shared across all calls; each run of the transformer creates its own conversion function
     * from it.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY = new ResponseConversionFunctionFactory();

    public static ApplianceObjectStorageAuthInfoFingerprintDeleteRequest interceptRequest(ApplianceObjectStorageAuthInfoFingerprintDeleteRequest request) {
        // Do nothing
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, ApplianceObjectStorageAuthInfoFingerprintDeleteRequest request) {
        // notNull throws NullPointerException on a null request; notBlank then throws on a null
        // fingerprint, and rejects an empty or whitespace-only one, so the path never ends in an
        // empty segment.
        Validate.notNull(request, "request instance is required");
        Validate.notBlank(request.getFingerprint(), "fingerprint must not be blank");

        // For fingerprint "ab" the target is base/20180301/appliance/objectStorage/authInfo/ab,
        // the same path the fingerprint get converter builds; fromRequest sets no HTTP method, so
        // the two calls differ only in how the returned builder is invoked. The fingerprint is
        // passed through HttpUtils.encodePathSegment first.
        WrappedWebTarget target = client.getBaseTarget()
                .path("/20180301")
                .path("appliance")
                .path("objectStorage")
                .path("authInfo")
                .path(HttpUtils.encodePathSegment(request.getFingerprint()));
        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");

        // Each header goes out only for a non-null value; an empty string is still sent.
        if (request.getXaSerialId() != null) {
            ib.header("xa-serial-id", request.getXaSerialId());
        }
        if (request.getXaAuth() != null) {
            ib.header("xa-auth", request.getXaAuth());
        }

        return ib;
    }

    public static Function<Response, ApplianceObjectStorageAuthInfoFingerprintDeleteResponse> fromResponse() {
        Function<Response, ApplianceObjectStorageAuthInfoFingerprintDeleteResponse> transformer = new Function<Response, ApplianceObjectStorageAuthInfoFingerprintDeleteResponse>() {
            @Override
            public ApplianceObjectStorageAuthInfoFingerprintDeleteResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for ApplianceObjectStorageAuthInfoFingerprintDeleteResponse");
                // create() without a type gives a Void item, so any body in the reply is not read
                // and only the headers remain.
                Function<Response, WithHeaders<Void>> responseFn = RESPONSE_CONVERSION_FACTORY.create();
                WithHeaders<Void> response = responseFn.apply(rawResponse);
                response.getHeaders();
                // The builder is given nothing from the reply, so the built response has no fields
                // drawn from it.
                ApplianceObjectStorageAuthInfoFingerprintDeleteResponse.Builder builder = ApplianceObjectStorageAuthInfoFingerprintDeleteResponse.builder();
                ApplianceObjectStorageAuthInfoFingerprintDeleteResponse responseWrapper = builder.build();
                return responseWrapper;
            }
        };
        return transformer;
    }
}
