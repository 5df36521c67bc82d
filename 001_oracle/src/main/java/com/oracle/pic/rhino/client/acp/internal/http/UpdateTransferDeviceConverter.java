/*
 * Converts an update-transfer-device request into a prepared HTTP invocation, and converts the raw
 * HTTP response back into a typed response. fromRequest checks the required request fields. It
 * then builds the versioned resource path from the package label and the device label and asks for
 * JSON. fromResponse returns a function that deserializes the body into a
 * TransferDeviceWithoutPassphrase and copies the opc-request-id and eTag headers into the response
 * builder. interceptRequest hands the request back unchanged.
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
import com.oracle.pic.rhino.client.acp.requests.UpdateTransferDeviceRequest;
import com.oracle.pic.rhino.client.acp.responses.UpdateTransferDeviceResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateTransferDeviceConverter {
    /**
     * Used only for the trace message emitted each time the response transformer runs.
     */
    private static final Logger LOG = LoggerFactory.getLogger(UpdateTransferDeviceConverter.class);

    /**
     * One factory is shared by every transformer; it produces the per-type body conversion
     * function used in apply.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
        new ResponseConversionFunctionFactory();

    /**
     * Identity hook: the same request object comes back with no checks or changes.
     */
    public static UpdateTransferDeviceRequest interceptRequest(UpdateTransferDeviceRequest request) {
        return request;
    }

    /**
     * Validate throws NullPointerException for a null value, and IllegalArgumentException for an
     * empty or whitespace-only label, so bad input fails before any URL is built.
     */
    public static WrappedInvocationBuilder fromRequest(RestClient client, UpdateTransferDeviceRequest request) {
        Validate.notNull(request, "request instance is required");
        Validate.notBlank(request.getTransferPackageLabel(), "transferPackageLabel must not be blank");
        Validate.notBlank(request.getTransferDeviceLabel(), "transferDeviceLabel must not be blank");
        Validate.notNull(request.getUpdateTransferDeviceDetails(), "updateTransferDeviceDetails is required");

        // With labels PKG1 and DEV1 the path becomes
        // base/20171001/transferPackage/PKG1/transferDevice/DEV1, and each label is encoded as its
        // own path segment.
        WrappedWebTarget target = client.getBaseTarget()
                .path("/20171001")
                .path("transferPackage")
                .path(HttpUtils.encodePathSegment(request.getTransferPackageLabel()))
                .path("transferDevice")
                .path(HttpUtils.encodePathSegment(request.getTransferDeviceLabel()));
        WrappedInvocationBuilder ib =
                                target.request();
        // The JSON accept header matches what the conversion function in fromResponse
        // deserializes.
        ib.accept("application/json");

        return ib;
    }

    public static Function<Response, UpdateTransferDeviceResponse> fromResponse() {
        // Each call returns a new transformer; it holds no state of its own besides the shared
        // factory.
        final Function<Response, UpdateTransferDeviceResponse> transformer = new Function<Response, UpdateTransferDeviceResponse>() {
            @Override
            public UpdateTransferDeviceResponse apply(Response rawResponse) {
                LOG.trace("Transform function invoked for UpdateTransferDeviceResponse");

                // The conversion function is created again on every apply, and the body is read
                // into the model type together with its headers.
                Function<Response, WithHeaders<TransferDeviceWithoutPassphrase>> responseFn= RESPONSE_CONVERSION_FACTORY.create(TransferDeviceWithoutPassphrase.class);
                WithHeaders<TransferDeviceWithoutPassphrase> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();

                UpdateTransferDeviceResponse.Builder builder = UpdateTransferDeviceResponse.builder();
                builder.transferDeviceWithoutPassphrase(response.getItem());

                // An absent header leaves opcRequestId unset on the builder; if the header
                // repeats, only its first value is used.
                Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                if (opcRequestIdHeader.isPresent()) {
                    builder.opcRequestId(HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0), String.class));
                }

                // Handled like opc-request-id: the first value is used, and an absent header
                // leaves eTag unset.
                Optional<List<String>> eTagHeader = HeaderUtils.get(headers, "eTag");
                if (eTagHeader.isPresent()) {
                    builder.eTag(HeaderUtils.toValue("eTag", eTagHeader.get().get(0), String.class));
                }
                UpdateTransferDeviceResponse responseWrapper = builder.build();
                return responseWrapper;
            }
        };
        return transformer;
    }
}
