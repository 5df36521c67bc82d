/*
 * Turns a lookup of one transfer job by id into an HTTP call, and turns the reply into a
 * GetTransferJobResponse. interceptRequest returns the request unchanged. fromRequest checks the
 * id, escapes it into the path and forwards an optional opc-request-id. The function from
 * fromResponse parses the body as a TransferJob and copies the opc-request-id and etag headers
 * when they are present.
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
import com.oracle.pic.rhino.requests.GetTransferJobRequest;
import com.oracle.pic.rhino.responses.GetTransferJobResponse;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.Validate;

/**
 * Converter for GetTransferJobRequest: 
 * The HTTP path is /20171001/transferJobs/{id}.
 */
public class GetTransferJobConverter {
    /**
     * One factory for the whole class; apply builds a new conversion function from it for every
     * reply.
     */
    private static final ResponseConversionFunctionFactory RESPONSE_CONVERSION_FACTORY =
            new ResponseConversionFunctionFactory();

    public static GetTransferJobRequest interceptRequest(GetTransferJobRequest request) {
        return request;
    }

    public static WrappedInvocationBuilder fromRequest(RestClient client, GetTransferJobRequest request) {
        // A null request fails first. Then a null, empty or whitespace-only id fails on the next
        // line, so the path below always gets a non-blank id.
        Validate.notNull(request, "request instance is required");
        Validate.notBlank(request.getId(), "id must not be blank");

        // The id goes in as one escaped path segment. For example, "job 1" is encoded rather than
        // splitting or breaking the path.
        WrappedWebTarget target = client.getBaseTarget()
                .path("/20171001")
                .path("transferJobs")
                .path(HttpUtils.encodePathSegment(request.getId()));

        WrappedInvocationBuilder ib = target.request();
        ib.accept("application/json");
        // The header is sent only when the caller supplied a request id; a null value adds
        // nothing.
        if (request.getOpcRequestId() != null) {
            ib.header("opc-request-id", request.getOpcRequestId());
        }
        return ib;
    }

    public static Function<Response, GetTransferJobResponse> fromResponse() {
        return new Function<Response, GetTransferJobResponse>() {
            @Override
            public GetTransferJobResponse apply(Response rawResponse) {
                Function<Response, WithHeaders<TransferJob>> responseFn = RESPONSE_CONVERSION_FACTORY.create(TransferJob.class);
                WithHeaders<TransferJob> response = responseFn.apply(rawResponse);
                MultivaluedMap<String, String> headers = response.getHeaders();
                GetTransferJobResponse.Builder builder = GetTransferJobResponse.builder();
                // getItem holds the TransferJob parsed from the JSON body. The headers read below
                // come from the same WithHeaders wrapper.
                builder.transferJob(response.getItem());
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
