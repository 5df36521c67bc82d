/*
 * Sends the deletion of a whole transfer job and turns the reply into a DeleteTransferJobResponse.
 * fromRequest requires a non-blank job id, appends it encoded after /20171001/transferJobs, and
 * forwards the caller's opc-request-id when one is set. fromResponse returns a function that reads
 * no body and copies back only opc-request-id. The static conversion factory is the one piece of
 * shared state.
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
import com.oracle.pic.rhino.requests.DeleteTransferJobRequest;
import com.oracle.pic.rhino.responses.DeleteTransferJobResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;

/**
 * Converter for DeleteTransferJobRequest: 
 * The HTTP path is /20171001/transferJobs/{id}.
 */
public class DeleteTransferJobConverter {
    /**
     * Read by each function from fromResponse; it is never replaced.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * Passes the request through unchanged.
     */
    public static DeleteTransferJobRequest interceptRequest(DeleteTransferJobRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, DeleteTransferJobRequest request) {
        Validate.notNull(request, "request instance is required");
        // A null id fails with NullPointerException; an empty or whitespace-only id fails with
        // IllegalArgumentException.
        Validate.notBlank(request.getId(), "id must not be blank");

        // The job id is the last segment, so the path is exactly /20171001/transferJobs/{id}
        // beneath the base target.
        WrappedWebTarget target = client.getBaseTarget()
                .path("/20171001")
                .path("transferJobs")
                .path(HttpUtils.encodePathSegment(request.getId()));

        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        // Only a null value suppresses the header; an empty string is still sent.
        if (request.getOpcRequestId() != null) {
            ib.header("opc-request-id", request.getOpcRequestId());
        }
        return ib;
    }

    public static Function<Response, DeleteTransferJobResponse> fromResponse() {
        return new Function<Response, DeleteTransferJobResponse>() {
            @Override
            public DeleteTransferJobResponse apply(Response rawResponse) {
                // Void conversion: the body of the reply is not read.
                Function<Response, WithHeaders<Void>> responseFn = RESPONSE_CONVERSION_FACTORY.create();
                WithHeaders<Void> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();
                DeleteTransferJobResponse.Builder builder = DeleteTransferJobResponse.builder();
                Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                if (opcRequestIdHeader.isPresent()) {
                    // The first value is used; a missing header leaves the field unset.
                    builder.opcRequestId(HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0), String.class));
                }
                return builder.build();
            }
        };
    }
}
