/*
 * Turns a request for one transfer device, identified by a job id and a device label, into an HTTP
 * call, and maps the reply to a GetTransferDeviceResponse. interceptRequest returns the request as
 * is. fromRequest checks both identifiers and nests the label under the job. The function from
 * fromResponse parses the body as a TransferDevice and copies the opc-request-id and etag headers
 * if they are present.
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
import com.oracle.pic.rhino.model.TransferDevice;
import com.oracle.pic.rhino.requests.GetTransferDeviceRequest;
import com.oracle.pic.rhino.responses.GetTransferDeviceResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;

/**
 * Converter for GetTransferDeviceRequest: 
 * The HTTP path is /20171001/transferJobs/{id}/transferDevices/{transferDeviceLabel}.
 */
public class GetTransferDeviceConverter {
    /**
     * Shared by all calls of this class; each apply creates its conversion function from it.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    public static GetTransferDeviceRequest interceptRequest(GetTransferDeviceRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, GetTransferDeviceRequest request) {
        // Null checks and blank checks run in order: request, then id, then label. A request that
        // is missing both identifiers therefore reports the id.
        Validate.notNull(request, "request instance is required");
        Validate.notBlank(request.getId(), "id must not be blank");
        Validate.notBlank(request.getTransferDeviceLabel(), "transferDeviceLabel must not be blank");

        // Example: id "job1" and label "dev/2" give
        // /20171001/transferJobs/job1/transferDevices/dev%2F2, because each value is escaped as
        // its own segment.
        WrappedWebTarget target = client.getBaseTarget()
                .path("/20171001")
                .path("transferJobs")
                .path(HttpUtils.encodePathSegment(request.getId()))
                .path("transferDevices")
                .path(HttpUtils.encodePathSegment(request.getTransferDeviceLabel()));

        // Only the Accept header is set; this method copies no header values from the request.
        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        return ib;
    }

    public static Function<Response, GetTransferDeviceResponse> fromResponse() {
        return new Function<Response, GetTransferDeviceResponse>() {
            @Override
            public GetTransferDeviceResponse apply(Response rawResponse) {
                Function<Response, WithHeaders<TransferDevice>> responseFn = RESPONSE_CONVERSION_FACTORY.create(TransferDevice.class);
                WithHeaders<TransferDevice> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();
                GetTransferDeviceResponse.Builder builder = GetTransferDeviceResponse.builder();
                builder.transferDevice(response.getItem());
                // Each reply header is optional. A missing one leaves its field unset, and a
                // repeated one contributes only its first value.
                Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                if (opcRequestIdHeader.isPresent()) {
                    builder.opcRequestId(HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0), String.class));
                }
                Optional<List<String>> etagHeader = HeaderUtils.get(headers, "etag");
                if (etagHeader.isPresent()) {
                    builder.etag(HeaderUtils.toValue("etag", etagHeader.get().get(0), String.class));
                }
                return builder.build();
            }
        };
    }
}
