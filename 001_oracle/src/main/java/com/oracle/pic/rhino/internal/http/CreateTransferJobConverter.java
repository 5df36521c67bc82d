/*
 * Maps a create call for transfer jobs to HTTP and back. fromRequest checks only for a non-null
 * request, since the path is fixed, and adds opc-retry-token and opc-request-id headers when set.
 * It returns a builder that has not been sent. fromResponse gives a function that reads the body
 * as a TransferJob and copies the opc-request-id and etag headers. The static conversion factory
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
import com.oracle.pic.rhino.model.TransferJob;
import com.oracle.pic.rhino.requests.CreateTransferJobRequest;
import com.oracle.pic.rhino.responses.CreateTransferJobResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;

/**
 * Converter for CreateTransferJobRequest: 
 * The HTTP path is /20171001/transferJobs.
 */
public class CreateTransferJobConverter {
    /**
     * Shared across calls; apply makes a new conversion function from it each time.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    /**
     * Returns the request unchanged before fromRequest runs.
     */
    public static CreateTransferJobRequest interceptRequest(CreateTransferJobRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, CreateTransferJobRequest request) {
        // A null request throws NullPointerException; no path ids need checking.
        Validate.notNull(request, "request instance is required");

        // Always /20171001/transferJobs for every request.
        WrappedWebTarget target = client.getBaseTarget()
                .path("/20171001")
                .path("transferJobs");

        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        // Each optional header goes out only when non-null; a blank value is still sent because
        // only null is checked.
        if (request.getOpcRetryToken() != null) {
            ib.header("opc-retry-token", request.getOpcRetryToken());
        }
        if (request.getOpcRequestId() != null) {
            ib.header("opc-request-id", request.getOpcRequestId());
        }
        return ib;
    }

    public static Function<Response, CreateTransferJobResponse> fromResponse() {
        return new Function<Response, CreateTransferJobResponse>() {
            @Override
            public CreateTransferJobResponse apply(Response rawResponse) {
                // Typed conversion: the body becomes a TransferJob.
                Function<Response, WithHeaders<TransferJob>> responseFn = RESPONSE_CONVERSION_FACTORY.create(TransferJob.class);
                WithHeaders<TransferJob> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();
                CreateTransferJobResponse.Builder builder = CreateTransferJobResponse.builder();
                // Always set, so the job may be null if no body was parsed.
                builder.transferJob(response.getItem());
                // First value only; a missing header leaves opcRequestId unset.
                Optional<List<String>> opcRequestIdHeader = HeaderUtils.get(headers, "opc-request-id");
                if (opcRequestIdHeader.isPresent()) {
                    builder.opcRequestId(HeaderUtils.toValue("opc-request-id", opcRequestIdHeader.get().get(0), String.class));
                }
                // The etag header is treated the same way.
                Optional<List<String>> etagHeader = HeaderUtils.get(headers, "etag");
                if (etagHeader.isPresent()) {
                    builder.etag(HeaderUtils.toValue("etag", etagHeader.get().get(0), String.class));
                }
                return builder.build();
            }
        };
    }
}
