/*
 * Addresses the trackTransferDevice resource beneath one transfer device in one transfer package,
 * and supplies a function that turns the raw HTTP response into a
 * ShowTransferDeviceTrackingStateResponse. fromRequest validates the package and device labels,
 * nests them into a three-level path and sets a JSON Accept header, but it does not perform the
 * call. The function from fromResponse deserializes the body into the same
 * TransferDeviceWithoutPassphrase model used for plain device lookups, then copies the optional
 * opc-request-id and eTag headers. Only the static logger and factory are shared.
 */
package com.oracle.pic.rhino.client.acp.internal.http;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.oracle.bmc.http.internal.HeaderUtils;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactory;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.bmc.util.internal.HttpUtils;
import com.oracle.pic.rhino.client.acp.model.TransferDeviceWithoutPassphrase;
import com.oracle.pic.rhino.client.acp.requests.ShowTransferDeviceTrackingStateRequest;
import com.oracle.pic.rhino.client.acp.responses.ShowTransferDeviceTrackingStateResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Request/Response converter for the ShowTransferDeviceTrackingState operation and returns the tracking details
 * of a transfer device.
 */
public class ShowTransferDeviceTrackingStateConverter {
    /**
     * Logs a trace message each time a response is converted, and nothing else.
     */
    private static final Logger LOG = LoggerFactory.getLogger(ShowTransferDeviceTrackingStateConverter.class);

    /**
     * Shared by every function that fromResponse returns; a new typed conversion function is
     * created from it on each apply.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * Returns the request unchanged.
     * @param request the request
     * @return the same request
     */
    public static ShowTransferDeviceTrackingStateRequest interceptRequest(
            ShowTransferDeviceTrackingStateRequest request) {
        // The request is returned untouched, so later validation sees the caller's exact values.
        return request;
    }

    /**
     * Creates the invocation builder from a request instance.
     * @param client the REST client
     * @param request the request
     * @return the invocation builder
     */
    public static WrappedInvocationBuilder fromRequest(
            RestClient client,
            ShowTransferDeviceTrackingStateRequest request) {

        // The package and device labels fill path segments, so both must be non-blank. Null raises
        // a NullPointerException, and empty or whitespace-only text raises an
        // IllegalArgumentException, before the path is assembled.
        Validate.notNull(request, "request instance is required");
        Validate.notBlank(request.getTransferPackageLabel(), "transferPackageLabel must not be blank");
        Validate.notBlank(request.getTransferDeviceLabel(), "transferDeviceLabel must not be blank");

        // The fixed trackTransferDevice segment is appended last, so package p and device d give
        // base/20171001/transferPackage/p/transferDevice/d/trackTransferDevice. Dropping it would
        // address the device resource itself rather than its tracking resource.
        WrappedWebTarget target = client.getBaseTarget()
                        .path("/20171001")
            .path("transferPackage")
                                .path(HttpUtils.encodePathSegment(request.getTransferPackageLabel()))
                        .path("transferDevice")
                                .path(HttpUtils.encodePathSegment(request.getTransferDeviceLabel()))
                        .path("trackTransferDevice");

        // No query parameters are needed because the path alone selects the resource.
        WrappedInvocationBuilder ib = target.request();

                // The conversion function reads only a JSON body, so the Accept header asks for
                // JSON.
                ib.accept("application/json");
        return ib;
    }

    /**
     * Creates a function that transforms the HTTP response to the response object.
     * @return the function
     */
    public static Function<Response, ShowTransferDeviceTrackingStateResponse> fromResponse() {
                final Function<Response, ShowTransferDeviceTrackingStateResponse> transformer =
                        new Function<Response, ShowTransferDeviceTrackingStateResponse>() {
                            @Override
                            public ShowTransferDeviceTrackingStateResponse apply(Response rawResponse) {
                                LOG.trace("Transform function invoked for ShowTransferDeviceTrackingStateResponse");
                                // The tracking body is read as TransferDeviceWithoutPassphrase,
                                // and the response headers are kept alongside it.
                                Function<Response, WithHeaders<TransferDeviceWithoutPassphrase>>
                                        responseFn =
                                        ShowTransferDeviceTrackingStateConverter.RESPONSE_CONVERSION_FACTORY.create(
                                                TransferDeviceWithoutPassphrase.class);
                                WithHeaders<TransferDeviceWithoutPassphrase> response =
                                        responseFn.apply(rawResponse);

                                MultivaluedMap<String, String> headers = response.getHeaders();

                                final ShowTransferDeviceTrackingStateResponse.Builder builder =
                                        ShowTransferDeviceTrackingStateResponse.builder();
                                // The deserialized model is set on the builder unchanged.
                                builder.transferDeviceWithoutPassphrase(response.getItem());
                                Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers,
                                        "opc-request-id");
                                // A missing header leaves opcRequestId unset; repeated values keep
                                // only the first.
                                if (opcRequestIdHeader.isPresent()) {
                                    builder.opcRequestId(HeaderUtils.toValue("opc-request-id",
                                            opcRequestIdHeader.get().get(0), String.class));
                                }
                                                // eTag is handled independently of opc-request-id,
                                                // with the same first-value rule.
                                                Optional<List<String>> eTagHeader = HeaderUtils.get(headers, "eTag");
                                if (eTagHeader.isPresent()) {
                                    builder.eTag(HeaderUtils.toValue("eTag", eTagHeader.get().get(0), String.class));
                                }
                                // The result holds the device model and whichever of the two
                                // headers were present.
                                ShowTransferDeviceTrackingStateResponse responseWrapper = builder.build();
                                return responseWrapper;
                            }
                        };
                return transformer;
    }
}
