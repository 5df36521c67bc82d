/*
 * Prepares the call that records tracking for one transfer device inside a transfer package, and
 * converts the reply into a typed response. The request first passes through interceptRequest,
 * which leaves it unchanged, and then through fromRequest, which checks the two labels and the
 * tracking-state payload and returns an invocation builder. The server's Response is handed to the
 * function from fromResponse. That function reads the body as a TransferDeviceWithoutPassphrase
 * and copies the opc-request-id and eTag headers when they are present. The logger and the
 * conversion factory are static and shared by every call.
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
import com.oracle.pic.rhino.client.acp.requests.TrackTransferDeviceRequest;
import com.oracle.pic.rhino.client.acp.responses.TrackTransferDeviceResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackTransferDeviceConverter {

    private static final Logger LOG = LoggerFactory.getLogger(TrackTransferDeviceConverter.class);

    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * Pass-through hook that returns the argument itself with nothing altered.
     */
    public static TrackTransferDeviceRequest interceptRequest(
            TrackTransferDeviceRequest request) {

        return request;
    }

    public static WrappedInvocationBuilder fromRequest(
            RestClient client, TrackTransferDeviceRequest request) {

        // A null request, blank label or missing tracking state throws here, before any URL is
        // built.
        Validate.notNull(request, "request instance is required");

        Validate.notBlank(
                request.getTransferPackageLabel(), "transferPackageLabel must not be blank");

        Validate.notBlank(
                request.getTransferDeviceLabel(), "transferDeviceLabel must not be blank");

        // The tracking-state object must be non-null, but fromRequest only checks it; it is not
        // attached to the builder in this method.
        Validate.notNull(
                request.getUpdateTransferDeviceTrackingState(),
                "updateTransferDeviceTrackingState is required");

        // For package "p1" and device "d1" the path becomes
        // base/20171001/transferPackage/p1/transferDevice/d1/trackTransferDevice. Only the two
        // labels are encoded; the fixed action segment goes last.
        WrappedWebTarget target = client.getBaseTarget().path("/20171001").path("transferPackage")

                .path(HttpUtils.encodePathSegment(request.getTransferPackageLabel()))

                .path("transferDevice")

                .path(HttpUtils.encodePathSegment(request.getTransferDeviceLabel()))

                .path("trackTransferDevice");

        WrappedInvocationBuilder ib = target.request();

        // The reply is requested as JSON, which the conversion function below expects to
        // deserialize.
        ib.accept("application/json");

        return ib;
    }

    /**
     * Returns a fresh stateless converter per call; its apply method does all the work when a
     * Response arrives.
     */
    public static Function<Response, TrackTransferDeviceResponse> fromResponse() {
        final Function<Response, TrackTransferDeviceResponse> transformer =
                new Function<Response, TrackTransferDeviceResponse>() {

                    @Override
                    public TrackTransferDeviceResponse apply(Response rawResponse) {
                        LOG.trace("Transform function invoked for TrackTransferDeviceResponse");
                        // The factory gives a function that pairs the deserialized body with the
                        // reply's header map.
                        Function<Response, WithHeaders<TransferDeviceWithoutPassphrase>>
                                responseFn =
                                        RESPONSE_CONVERSION_FACTORY.create(
                                                TransferDeviceWithoutPassphrase.class);
                        WithHeaders<TransferDeviceWithoutPassphrase> response =
                                responseFn.apply(rawResponse);
                        MultivaluedMap<String, String> headers = response.getHeaders();

                        TrackTransferDeviceResponse.Builder builder =
                                TrackTransferDeviceResponse.builder();

                        // The device model sits in the item; headers are read separately below.
                        builder.transferDeviceWithoutPassphrase(response.getItem());

                        {
                            Optional<List<String>> opcRequestIdHeader =
                                    HeaderUtils.get(headers, "opc-request-id");

                            // A missing opc-request-id leaves the builder field unset; when
                            // several values are sent, get(0) keeps the first.
                            if (opcRequestIdHeader.isPresent()) {
                                builder.opcRequestId(
                                        HeaderUtils.toValue(
                                                "opc-request-id",
                                                opcRequestIdHeader.get().get(0),
                                                String.class));
                            }
                        }

                        {
                            Optional<List<String>> eTagHeader = HeaderUtils.get(headers, "eTag");

                            // eTag is handled the same way: it is copied only if present and taken
                            // from the first value.
                            if (eTagHeader.isPresent()) {
                                builder.eTag(
                                        HeaderUtils.toValue(
                                                "eTag", eTagHeader.get().get(0), String.class));
                            }
                        }

                        TrackTransferDeviceResponse responseWrapper = builder.build();
                        return responseWrapper;
                    }
                };

        return transformer;
    }
}
