/*
 * Maps a call that creates a transfer device under a job to HTTP and back. fromRequest requires
 * the job id, encodes it into the path, and adds an opc-retry-token header only when present. It
 * returns a builder that has not been sent. fromResponse gives a function that reads the body as a
 * NewTransferDevice and copies the opc-request-id and etag headers. The static conversion factory
 * is the only shared state.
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
import com.oracle.pic.rhino.model.NewTransferDevice;
import com.oracle.pic.rhino.requests.CreateTransferDeviceRequest;
import com.oracle.pic.rhino.responses.CreateTransferDeviceResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;

/**
 * Converter for CreateTransferDeviceRequest: 
 * The HTTP path is /20171001/transferJobs/{id}/transferDevices.
 */
public class CreateTransferDeviceConverter {
    /**
     * Each apply call creates a new conversion function from this shared factory.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * Pass-through hook that returns its argument unchanged.
     */
    public static CreateTransferDeviceRequest interceptRequest(CreateTransferDeviceRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, CreateTransferDeviceRequest request) {
        Validate.notNull(request, "request instance is required");
        // A null id throws NullPointerException, and an empty or whitespace-only one throws
        // IllegalArgumentException.
        Validate.notBlank(request.getId(), "id must not be blank");

        // Job id job1 gives /20171001/transferJobs/job1/transferDevices, with the id encoded as
        // one segment.
        WrappedWebTarget target = client.getBaseTarget()
                .path("/20171001")
                .path("transferJobs")
                .path(HttpUtils.encodePathSegment(request.getId()))
                .path("transferDevices");

        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        // Sent only when non-null; this call sends no opc-request-id header.
        if (request.getOpcRetryToken() != null) {
            ib.header("opc-retry-token", request.getOpcRetryToken());
        }
        return ib;
    }

    public static Function<Response, CreateTransferDeviceResponse> fromResponse() {
        return new Function<Response, CreateTransferDeviceResponse>() {
            @Override
            public CreateTransferDeviceResponse apply(Response rawResponse) {
                // The body is deserialized as a NewTransferDevice, not as a plain device type.
                Function<Response, WithHeaders<NewTransferDevice>> responseFn = RESPONSE_CONVERSION_FACTORY.create(NewTransferDevice.class);
                WithHeaders<NewTransferDevice> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();
                CreateTransferDeviceResponse.Builder builder = CreateTransferDeviceResponse.builder();
                // Set on every call, so the device may be null when the reply has no body.
                builder.newTransferDevice(response.getItem());
                // First header value only; absent means opcRequestId stays unset.
                Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                if (opcRequestIdHeader.isPresent()) {
                    builder.opcRequestId(HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0), String.class));
                }
                // The etag follows the same rule.
                Optional<List<String>> etagHeader = HeaderUtils.get(headers, "etag");
                if (etagHeader.isPresent()) {
                    builder.etag(HeaderUtils.toValue("etag", etagHeader.get().get(0), String.class));
                }
                return builder.build();
            }
        };
    }
}
