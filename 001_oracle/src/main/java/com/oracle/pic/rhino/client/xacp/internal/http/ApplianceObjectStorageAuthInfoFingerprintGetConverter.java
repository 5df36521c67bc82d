/*
 * Builds the call that fetches the signing details stored for one fingerprint and turns the JSON
 * reply into an ApplianceObjectStorageAuthInfoFingerprintGetResponse. fromRequest checks the
 * fingerprint, appends it as the last path segment and adds the optional caller headers.
 * fromResponse returns a function that reads the body as SigningDetails and places it in the
 * response. interceptRequest returns the request as given. The logger and conversion factory are
 * static and shared by every call.
 */
package com.oracle.pic.rhino.client.xacp.internal.http;

import com.google.common.base.Function;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactory;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.bmc.util.internal.HttpUtils;
import com.oracle.pic.rhino.client.xacp.model.SigningDetails;
import com.oracle.pic.rhino.client.xacp.requests.ApplianceObjectStorageAuthInfoFingerprintGetRequest;
import com.oracle.pic.rhino.client.xacp.responses.ApplianceObjectStorageAuthInfoFingerprintGetResponse;

import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Internal implementation class for converting between model types and requests/responses for
 * service API ApplianceObjectStorageAuthInfoFingerprintGet.
 */
public class ApplianceObjectStorageAuthInfoFingerprintGetConverter {

    private static final Logger LOG = LoggerFactory.getLogger(ApplianceObjectStorageAuthInfoFingerprintGetConverter.class);

    /**
     * Shared by all calls; a new conversion function typed for SigningDetails is requested from it
     * on each run of the transformer.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY = new ResponseConversionFunctionFactory();

    public static ApplianceObjectStorageAuthInfoFingerprintGetRequest interceptRequest(ApplianceObjectStorageAuthInfoFingerprintGetRequest request) {
        // Do nothing
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, ApplianceObjectStorageAuthInfoFingerprintGetRequest request) {
        // A null request throws NullPointerException; notBlank then throws on a null fingerprint
        // and rejects an empty or whitespace-only one, so a lookup without a fingerprint never
        // reaches the path.
        Validate.notNull(request, "request instance is required");
        Validate.notBlank(request.getFingerprint(), "fingerprint must not be blank");

        // For fingerprint "ab" the target is base/20180301/appliance/objectStorage/authInfo/ab.
        // This is the same path the delete converter builds, since fromRequest sets no HTTP
        // method. The fingerprint is encoded with HttpUtils.encodePathSegment before it is
        // appended.
        WrappedWebTarget target = client.getBaseTarget()
                .path("/20180301")
                .path("appliance")
                .path("objectStorage")
                .path("authInfo")
                .path(HttpUtils.encodePathSegment(request.getFingerprint()));
        WrappedInvocationBuilder ib = target.request();
        // The reply is read as JSON below, so the request asks for JSON.
        ib.accept("application/json");

        // A header is added only when its value is non-null; an empty string is still sent.
        if (request.getXaSerialId() != null) {
            ib.header("xa-serial-id", request.getXaSerialId());
        }
        if (request.getXaAuth() != null) {
            ib.header("xa-auth", request.getXaAuth());
        }

        return ib;
    }

    public static Function<Response, ApplianceObjectStorageAuthInfoFingerprintGetResponse> fromResponse() {
        Function<Response, ApplianceObjectStorageAuthInfoFingerprintGetResponse> transformer = new Function<Response, ApplianceObjectStorageAuthInfoFingerprintGetResponse>() {
            @Override
            public ApplianceObjectStorageAuthInfoFingerprintGetResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for ApplianceObjectStorageAuthInfoFingerprintGetResponse");
                // Passing SigningDetails.class makes the function read the reply body into that
                // type, carried as the item of the WithHeaders result.
                Function<Response, WithHeaders<SigningDetails>> responseFn = RESPONSE_CONVERSION_FACTORY.create(SigningDetails.class);
                WithHeaders<SigningDetails> response = responseFn.apply(rawResponse);
                response.getHeaders();
                ApplianceObjectStorageAuthInfoFingerprintGetResponse.Builder builder = ApplianceObjectStorageAuthInfoFingerprintGetResponse.builder();
                // The parsed body is the only value copied into the response; the headers read on
                // the line above are not set on the builder.
                builder.signingDetails(response.getItem());
                ApplianceObjectStorageAuthInfoFingerprintGetResponse responseWrapper = builder.build();
                return responseWrapper;
            }
        };
        return transformer;
    }
}
