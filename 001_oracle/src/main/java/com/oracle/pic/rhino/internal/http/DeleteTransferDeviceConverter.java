/*
 * Constructs the call that deletes a transfer device within a transfer job and converts the reply
 * into a DeleteTransferDeviceResponse. fromRequest validates the job id and device label, encodes
 * each into its own segment under transferDevices, and asks for JSON. fromResponse supplies a
 * function that reads only headers and records opc-request-id. Nothing is shared across calls
 * except the static conversion factory.
 */
package com.oracle.pic.rhino.internal.http;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.oracle.bmc.http.internal.HeaderUtils;
import com.oracle.bmc.http.internal.ResponseConversionFunctionFactory;
import com.oracle.bmc.http.internal.RestClient;
import com.oracle.bmc.http.internal.WithHeaders;
import com.oracle.bmc.http.internal.WrappedInvocationBuilder;
import com.oracle.bmc.http.internal.WrappedWebTarget;
import com.oracle.bmc.util.internal.HttpUtils;
import com.oracle.pic.rhino.requests.DeleteTransferDeviceRequest;
import com.oracle.pic.rhino.responses.DeleteTransferDeviceResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;

/**
 * Converter for DeleteTransferDeviceRequest: 
 * The HTTP path is /20171001/transferJobs/{id}/transferDevices/{transferDeviceLabel}.
 */
public class DeleteTransferDeviceConverter {
    /**
     * Static and final, so a single factory serves all converter functions built by this class.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * Leaves the request as given and returns the same reference.
     */
    public static DeleteTransferDeviceRequest interceptRequest(DeleteTransferDeviceRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, DeleteTransferDeviceRequest request) {
        Validate.notNull(request, "request instance is required");
        Validate.notBlank(request.getId(), "id must not be blank");
        // A null label raises NullPointerException and a blank one raises
        // IllegalArgumentException, before the target is built.
        Validate.notBlank(request.getTransferDeviceLabel(), "transferDeviceLabel must not be blank");

        // Each caller-supplied value passes through encodePathSegment, while the literal segments
        // are fixed; with id "j" and label "d", the path ends in
        // /transferJobs/j/transferDevices/d.
        WrappedWebTarget target = client.getBaseTarget()
                .path("/20171001")
                .path("transferJobs")
                .path(HttpUtils.encodePathSegment(request.getId()))
                .path("transferDevices")
                .path(HttpUtils.encodePathSegment(request.getTransferDeviceLabel()));

        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        // No optional request headers are sent for this operation.
        return ib;
    }

    public static Function<Response, DeleteTransferDeviceResponse> fromResponse() {
        return new Function<Response, DeleteTransferDeviceResponse>() {
            @Override
            public DeleteTransferDeviceResponse apply(Response rawResponse) {
                // Asks the factory for a body-less converter, so the result holds headers only.
                Function<Response, WithHeaders<Void>> responseFn = RESPONSE_CONVERSION_FACTORY.create();
                WithHeaders<Void> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();
                DeleteTransferDeviceResponse.Builder builder = DeleteTransferDeviceResponse.builder();
                Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                if (opcRequestIdHeader.isPresent()) {
                    // Takes index 0 of the header list; extra values are ignored, and an absent
                    // header leaves opcRequestId unset.
                    builder.opcRequestId(HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0), String.class));
                }
                return builder.build();
            }
        };
    }
}
